/*
 * Runtime-retained qualifier that selects SdkModule's banner MLLogger binding, named
 * logger[Banner].
 */
package ai.brireno.medialabads2.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented

@MustBeDocumented
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SdkBannerScope
