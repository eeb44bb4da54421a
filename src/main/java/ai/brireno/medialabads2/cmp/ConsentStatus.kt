/*
 * Platform-neutral consent states that GoogleUmp maps the UMP SDK's status values onto.
 */
package ai.brireno.medialabads2.cmp

public enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }
