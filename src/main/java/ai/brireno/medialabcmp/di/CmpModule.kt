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
    /**
     * Fails construction early when the base URL is not http or https, rather than failing later
     * on the first request.
     */
    init {
        require(URLUtil.isNetworkUrl(cmpApiBaseUrl)) { "cmpApiBaseUrl is not a network URL" }
    }

    @Provides
    @Singleton
    internal open fun provideApiService(): ApiService {
        return ApiService(cmpApiBaseUrl = cmpApiBaseUrl, cmpApiInterceptor = cmpApiInterceptor, appVersion = appVersion)
    }

    /**
     * Unscoped, so each injection gets a fresh callback and retry state is never shared between
     * fetches.
     */
    @Provides
    internal open fun provideConsentFetchCallback(): RetryCallback<ConsentFetchResponse> {
        return RetryCallback()
    }

    /**
     * Also unscoped; a set request uses Void because its response body is not read.
     */
    @Provides
    internal open fun provideConsentSetCallback(): RetryCallback<Void?> {
        return RetryCallback()
    }

    @Provides
    @Singleton
    internal open fun provideConsentStorage(): ConsentStorage {
        return ConsentStorage(context)
    }

    @Provides
    internal open fun provideConsentStringParser(): ConsentStringParser {
        return ConsentStringParser()
    }

    /**
     * Singleton so every injected class shares one loader.
     */
    @Provides
    @Singleton
    internal open fun provideConsentWebViewLoader(): ConsentWebViewLoader {
        return ConsentWebViewLoader()
    }

    @Provides
    internal open fun provideContext(): Context {
        return context
    }

    /**
     * Returns the shared EventTracker instance instead of building one per module.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Provides
    internal open fun provideEventTracker() = EventTracker.getInstance()

    /**
     * May be null, meaning no extra interceptor is added to API calls.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @Provides
    internal open fun provideInterceptor(): Interceptor? {
        return cmpApiInterceptor
    }
}
