/*
 * Declares an empty final class with no constants, fields or methods.
 */
package ai.brireno.medialabads2.ana;

public final class AnaConstants {

}
