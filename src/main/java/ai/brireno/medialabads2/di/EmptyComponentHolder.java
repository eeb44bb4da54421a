/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package ai.brireno.medialabads2.di;

public final class EmptyComponentHolder {}
