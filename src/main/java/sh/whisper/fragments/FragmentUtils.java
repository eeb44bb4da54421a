/*
 * A final class with no members, so it holds no state and no behavior.
 */
package sh.whisper.fragments;

public final class FragmentUtils {

}
