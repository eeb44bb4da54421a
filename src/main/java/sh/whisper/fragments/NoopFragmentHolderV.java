/*
 * Declares an empty final class with no members or behavior.
 */
package sh.whisper.fragments;

public final class NoopFragmentHolderV {
}
