/*
 * Consent regimes with integer codes; fromInt maps any unmatched code, such as 5, to UNKNOWN.
 */
package ai.brireno.medialabads2.cmp

enum class RequirementSet(val value: Int) {
  UNKNOWN(-1),
  NONE(0),
  GDPR(1),
  CCPA(2);

  companion object {
    internal fun fromInt(value: Int): RequirementSet = values().firstOrNull { it.value == value } ?: UNKNOWN
  }
}
