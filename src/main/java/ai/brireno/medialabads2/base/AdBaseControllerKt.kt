/*
 * Defines a module-internal log tag constant for the base package.
 */
package ai.brireno.medialabads2.base

internal const val TAG_CLASS = "AdBaseController"
