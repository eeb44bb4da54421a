/*
 * Declares an empty final class that holds no members at all.
 */
package sh.whisper.ui;

public final class EmptyPlaceholder {

}
