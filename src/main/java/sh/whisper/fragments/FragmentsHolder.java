/*
 * An empty final class with no fields, constructors or methods.
 */
package sh.whisper.fragments;

public final class FragmentsHolder {
}
