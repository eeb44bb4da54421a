/*
 * Supplies the objects the analytics SDK's Dagger graph wires together from one Context: clocks,
 * handlers, preferences, an HTTP client and the Retrofit analytics API, ending in a singleton
 * Datametrical. The OkHttp client feeds the API. The API, the worker handler, the process
 * lifecycle, the logger and the preference-backed UidPreferences all feed Datametrical. Methods
 * marked @Singleton run once per component. The rest run again for each injection. The JvmName
 * annotations pin the JVM names of these internal functions.
 */
package ai.brireno.medialabanalytics.di

import ai.brireno.medialabanalytics.UidPreferences
import ai.brireno.medialabauth.BrireNoAuth
import ai.brireno.medialabauth.BrireNoAuthInterceptor
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Default-preferences key that points the SDK at another analytics server (a test server); unset
 * means the production host.
 */
const val BASE_URL_PREF = "ai.brireno.medialabanalytics.base_url"

@Module
internal class SdkModule(private val context: Context) {

    /**
     * The process-wide auth SDK instance.
     */
    @Singleton
    @Provides
    @JvmName("provideAuth\$media_lab_analytics_release")
    internal fun provideAuth(): BrireNoAuth = BrireNoAuth.getInstance()

    /**
     * An interceptor that adds the auth session token to every request it sees.
     */
    @Provides
    @JvmName("provideBrireNoAuthInterceptor\$media_lab_analytics_release")
    internal fun provideBrireNoAuthInterceptor(): BrireNoAuthInterceptor = BrireNoAuthInterceptor()

    /**
     * Built once per component. The base URL is read from default preferences only at that moment,
     * so a later change to BASE_URL_PREF takes effect only in a new component.
     */
    @Singleton
    @Provides
    @JvmName("provideAnalyticsApi\$media_lab_analytics_release")
    internal fun provideAnalyticsApi(httpClient: OkHttpClient): ai.brireno.medialabanalytics.AnalyticsApi {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .baseUrl(PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_PREF, "https://data.media-lab.ai")!!)
            .build()
            .create(ai.brireno.medialabanalytics.AnalyticsApi::class.java)
    }

    /**
     * Hands out the application context rather than the context the module was given, so objects
     * that keep it hold nothing with a shorter lifetime.
     */
    @Provides
    @JvmName("provideContext\$media_lab_analytics_release")
    internal fun provideContext(): Context = context.applicationContext

    /**
     * Wall-clock time in milliseconds since the epoch. Each injection gets a new anonymous
     * instance.
     */
    @Provides
    @JvmName("provideCurrentTime\$media_lab_analytics_release")
    internal fun provideCurrentTime(): ai.brireno.medialabanalytics.CurrentTime {
        return object : ai.brireno.medialabanalytics.CurrentTime {
            override fun currentEpochTimeMs(): Long {
                return System.currentTimeMillis()
            }
        }
    }

    /**
     * Created once per component. It receives the named worker handler, not the main-thread one.
     */
    @Singleton
    @Provides
    @JvmName("provideDatametrical\$media_lab_analytics_release")
    internal fun provideDatametrical(
        context: Context,
        @Named("worker") handler: Handler,
        analyticsApi: ai.brireno.medialabanalytics.AnalyticsApi,
        heartbeat: ai.brireno.medialabanalytics.Heartbeat,
        processLifecycle: Lifecycle,
        logger: ai.brireno.medialabanalytics.Logger,
        uidPreferences: UidPreferences
    ): ai.brireno.medialabanalytics.Datametrical {
        return ai.brireno.medialabanalytics.Datametrical(context, handler, analyticsApi, heartbeat, processLifecycle, logger, uidPreferences)
    }

    /**
     * SystemClock.elapsedRealtime counts from boot, including deep sleep, and is not moved by
     * wall-clock changes, so differences between readings give real durations.
     */
    @Provides
    @JvmName("provideElapsedTimeClock\$media_lab_analytics_release")
    internal fun provideElapsedTimeClock(): ai.brireno.medialabanalytics.ElapsedTimeClock {
        return object : ai.brireno.medialabanalytics.ElapsedTimeClock {
            override fun elapsedTimeMs(): Long {
                return SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Every injection gets the same LogcatLogger object.
     */
    @Provides
    @JvmName("provideLogger\$media_lab_analytics_release")
    internal fun provideLogger(): ai.brireno.medialabanalytics.Logger {
        return ai.brireno.medialabanalytics.LogcatLogger
    }

    /**
     * One handler per component that posts to the main thread. The "main" name separates it from
     * the worker handler, since both have the type Handler.
     */
    @Singleton
    @Provides
    @Named("main")
    @JvmName("provideMainHandler\$media_lab_analytics_release")
    internal fun provideMainHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    /**
     * One client per component, shared by the Retrofit analytics API.
     */
    @Singleton
    @Provides
    @JvmName("provideOkHttpClient\$media_lab_analytics_release")
    internal fun provideOkHttpClient(context: Context, logger: ai.brireno.medialabanalytics.Logger): OkHttpClient {
        return ai.brireno.medialabanalytics.AnalyticsApi.createOkHttpClient(context, logger)
    }

    /**
     * The lifecycle of the whole app process from ProcessLifecycleOwner, not of any one activity.
     */
    @Provides
    @JvmName("provideProcessLifecycle\$media_lab_analytics_release")
    internal fun provideProcessLifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle

    /**
     * Default preferences of the module's context. They also back UidPreferences.
     */
    @Provides
    @JvmName("provideSharedPreferences\$media_lab_analytics_release")
    internal fun provideSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Starts one background thread named EventTrackingThread per component. Work posted to this
     * handler runs on that thread, off the main thread.
     */
    @Singleton
    @Provides
    @Named("worker")
    @JvmName("provideWorkerHandler\$media_lab_analytics_release")
    internal fun provideWorkerHandler(): Handler {
        return HandlerThread("EventTrackingThread").apply {
            priority = Thread.NORM_PRIORITY
            // The thread must be started before its looper is read on the next line.
            // HandlerThread.getLooper waits until the started thread has created its looper.
            start()
        }.let { Handler(it.looper) }
    }

    /**
     * One UidPreferences per component, stored in the default shared preferences supplied above.
     */
    @Singleton
    @Provides
    @JvmName("providesUidPreferences\$media_lab_analytics_release")
    internal fun providesUidPreferences(preferences: SharedPreferences): UidPreferences {
        return UidPreferences(preferences)
    }
}
