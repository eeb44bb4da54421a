/*
 * Joins the store and provider contracts into one interface that adds no members of its own.
 */
package ai.brireno.medialabads2.data

interface RemoteConfigService: RemoteConfigStore, RemoteConfigProvider{}
