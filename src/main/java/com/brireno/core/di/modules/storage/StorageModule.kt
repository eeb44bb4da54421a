/*
 * Provides one app-wide SharedPreferences instance through Hilt's singleton component, so every
 * injection site shares the same private preferences file, named after the runtime Application
 * class's simple name.
 */
package com.brireno.core.di.modules.storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object StorageModule {

    @Provides
    @Singleton
    internal fun providePreferences(application: Application): SharedPreferences =
        application.getSharedPreferences(
            application::class.java.simpleName,
            Context.MODE_PRIVATE
        )
}
