/*
 * Dagger qualifier marking the AdaptiveConfig binding from BannerModule.
 */
package ai.brireno.medialabads2.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.SOURCE)
annotation class AdaptiveConfiguration
