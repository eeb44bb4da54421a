/*
 * Builds the library's dependencies for the Dagger component from the context, app version, API
 * base URL and optional interceptor passed in at construction. The base URL is checked before any
 * provider can run. Bindings marked @Singleton are created once per component. Unscoped ones, such
 * as both RetryCallbacks and the parser, give a fresh object at every injection.
 */
package ai.brireno.medialabcmp.di

import ai.brireno.medialabcmp.ConsentStorage
import ai.brireno.medialabcmp.ConsentStringParser
import ai.brireno.medialabcmp.ConsentWebViewLoader
import ai.brireno.medialabcmp.model.ConsentFetchResponse
import ai.brireno.medialabcmp.network.ApiService
import ai.brireno.medialabcmp.network.RetryCallback
import android.content.Context
import android.webkit.URLUtil
import androidx.annotation.RestrictTo
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.Interceptor
import sh.whisper.eventtracker.EventTracker

@Module
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class CmpModule(
    internal val context: Context,
    private val appVersion: String?,
    private val cmpApiBaseUrl: String,
    internal val cmpApiInterceptor: Interceptor?,
) {
    init {
        require(URLUtil.isNetworkUrl(cmpApiBaseUrl)) { "cmpApiBaseUrl is not a network URL" }
    }

    /**
     * Providers are open so a subclass can override them. Each explicit JvmName fixes the JVM
     * method name, with INAPPLICABLE_JVM_NAME suppressed.
     */
    @Provides
    @Singleton
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideApiService\$media_lab_cmp_release")
    internal open fun provideApiService(): ApiService {
        return ApiService(baseUrl = cmpApiBaseUrl, interceptor = cmpApiInterceptor, appVersion = appVersion)
    }

    /**
     * With no scope, each injection site gets its own RetryCallback instance.
     */
    @Provides
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideConsentFetchCallback\$media_lab_cmp_release")
    internal open fun provideConsentFetchCallback(): RetryCallback<ConsentFetchResponse> {
        return RetryCallback()
    }

    @Provides
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideConsentSetCallback\$media_lab_cmp_release")
    internal open fun provideConsentSetCallback(): RetryCallback<Void?> {
        return RetryCallback()
    }

    @Provides
    @Singleton
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideConsentStorage\$media_lab_cmp_release")
    internal open fun provideConsentStorage(): ConsentStorage {
        return ConsentStorage(context)
    }

    @Provides
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideConsentStringParser\$media_lab_cmp_release")
    internal open fun provideConsentStringParser(): ConsentStringParser {
        return ConsentStringParser()
    }

    @Provides
    @Singleton
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideConsentWebViewLoader\$media_lab_cmp_release")
    internal open fun provideConsentWebViewLoader(): ConsentWebViewLoader {
        return ConsentWebViewLoader()
    }

    @Provides
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("provideContext\$media_lab_cmp_release")
    internal open fun provideContext(): Context {
        return context
    }

    /**
     * With no scope, EventTracker.getInstance() is called again at every injection.
     */
    @Suppress("MemberVisibilityCanBePrivate", "INAPPLICABLE_JVM_NAME")
    @Provides
    @JvmName("provideEventTracker\$media_lab_cmp_release")
    internal open fun provideEventTracker() = EventTracker.getInstance()

    /**
     * This is the same nullable interceptor handed to ApiService, so it may be null.
     */
    @Suppress("MemberVisibilityCanBePrivate", "INAPPLICABLE_JVM_NAME")
    @Provides
    @JvmName("provideInterceptor\$media_lab_cmp_release")
    internal open fun provideInterceptor(): Interceptor? {
        return cmpApiInterceptor
    }
}
