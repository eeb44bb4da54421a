/*
 * Declares an empty final class with no fields or methods.
 */
package ai.brireno.medialabads2.util;

public final class UtilMarker {

}
