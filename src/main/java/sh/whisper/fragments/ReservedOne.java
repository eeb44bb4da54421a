/*
 * Empty final class with no fields or methods to call.
 */
package sh.whisper.fragments;

public final class ReservedOne {
}
