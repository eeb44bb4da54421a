/*
 * Declares an empty final class in this package with no members.
 */
package sh.whisper.ui;

public final class c0 {}
