/*
 * Declares an empty final class with no fields or methods.
 */
package sh.whisper.ui;

public final class EmptyMarker {

}
