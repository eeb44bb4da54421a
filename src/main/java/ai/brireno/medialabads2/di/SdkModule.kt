/*
 * Provides the application-wide bindings of the root Dagger graph. These include the app's context
 * and ids, shared preferences, analytics, consent and user data, three differently configured
 * OkHttp clients, Retrofit and its API interface, handlers, and various SDK controllers. Bindings
 * marked @Singleton are created once per component and reused; the others run their provider
 * method on every injection. Requests on api_service_http_client pass through interceptors that
 * add the API key, version and user-agent headers, optional test headers and the app_id query
 * parameter, and then log the request. The RootActivityProvider returned here also receives the
 * Analytics it uses to report reads of its placeholder activity.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.AdActivityRegistry
import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.CookieSynchronizer
import ai.brireno.medialabads2.EventListener
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.ana.PixelHandler
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.analytics.RevenueAnalytics
import ai.brireno.medialabads2.analytics.RevenueAnalyticsDelegate
import ai.brireno.medialabads2.banners.BrireNoAdView
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController
import ai.brireno.medialabads2.banners.internal.SharedBannerController
import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdaptiveBannerHeightProvider
import ai.brireno.medialabads2.cmp.Cmp
import ai.brireno.medialabads2.cmp.GoogleUmp
import ai.brireno.medialabads2.cmp.SharedPreferencesProvider
import ai.brireno.medialabads2.cmp.TcfData
import ai.brireno.medialabads2.data.AppsVerifyResponse
import ai.brireno.medialabads2.data.ContentUrls
import ai.brireno.medialabads2.data.DeviceInfo
import ai.brireno.medialabads2.data.RemoteConfigService
import ai.brireno.medialabads2.data.RemoteConfigServiceImpl
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.data.UserGender
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache
import ai.brireno.medialabads2.network.AdBlockDetector
import ai.brireno.medialabads2.network.ApiManager
import ai.brireno.medialabads2.network.CurlLoggingInterceptor
import ai.brireno.medialabads2.network.SelmeMexIdFetcher
import ai.brireno.medialabads2.network.RetryCallback
import ai.brireno.medialabads2.network.UITestInterceptor
import ai.brireno.medialabads2.network.WebSettingsWrapper
import ai.brireno.medialabads2.network.WebUserAgentProvider
import ai.brireno.medialabads2.safetynet.DeviceValidator
import ai.brireno.medialabads2.storage.EnvelopeRepository
import ai.brireno.medialabads2.storage.LocalEnvelopeRepository
import ai.brireno.medialabads2.storage.LocalPropertyRepository
import ai.brireno.medialabads2.storage.PropertyRepository
import ai.brireno.medialabads2.ui.sdk.environment.DefaultEnvironmentDelegate
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsController
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsDelegate
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.MLLogger
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.StackTraceProvider
import ai.brireno.medialabads2.util.StackTraceProviderImpl
import ai.brireno.medialabads2.util.SystemClockWrapper
import ai.brireno.medialabads2.util.Util
import ai.brireno.medialabads2.video.internal.VideoAdController
import ai.brireno.medialabanalytics.BrireNoAnalytics
import ai.brireno.medialabauth.BrireNoAuth
import ai.brireno.medialabcmp.BrireNoCmp

import android.content.Context
import android.content.MutableContextWrapper
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.system.Os
import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.applovin.sdk.AppLovinSdk
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose

import dagger.Module
import dagger.Provides
import dagger.Reusable

import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * These are the same strings the API interceptor below adds as literals when ApiManager.bypassFcap
 * is true.
 */
internal const val FCAP_HEADER_DEFAULT_VALUE = "skip"
internal const val FCAP_HEADER_KEY = "X-Fcap-Skip"

/**
 * One instance backs the whole SdkComponent, and its constructor values are the app-level inputs
 * handed out below. eventListener defaults to null, which provideEventListener passes on as a
 * nullable binding.
 */
@Module
internal class SdkModule(
    private val appContext: Context,
    private val rootActivityProvider: RootActivityProvider,
    private val adActivityProvider: AdActivityProvider,
    private val adActivityRegistry: AdActivityRegistry,
    private val appId: String,
    private val appVersion: String,
    private val apiKey: String,
    private val deviceUserAgent: String?,
    private val eventListener: EventListener? = null
) {

    @Provides
    @Named("app_id")
    @JvmName("provideAppId\$media_lab_ads_release")
    internal fun provideAppId(): String = appId

    @Provides
    @Named("app_context")
    @JvmName("provideContext\$media_lab_ads_release")
    internal fun provideContext(): Context = appContext

    /**
     * Unscoped, so each injection builds a new detector from one fixed URL, a list of three fixed
     * URLs and the short-timeout ping client. The eventListener parameter is the injected nullable
     * binding, which holds the same value as the constructor field.
     */
    @Provides
    @JvmName("provideAdBlockDetector\$media_lab_ads_release")
    internal fun provideAdBlockDetector(
        brireNoAnalytics: BrireNoAnalytics,
        @Named("ping_http_client") httpClient: OkHttpClient,
        analytics: Analytics,
        eventListener: EventListener?
    ): AdBlockDetector = AdBlockDetector(
        "https://www.google.com".toHttpUrl(),
        listOf(
            "https://prod.partnerapp.example".toHttpUrl(),
            "https://ads.bidhub.example".toHttpUrl(),
            "https://data.sdkvendor.example".toHttpUrl()
        ),
        brireNoAnalytics,
        httpClient,
        analytics,
        eventListener
    )

    @Provides
    @JvmName("provideAdaptiveHeightMapper\$media_lab_ads_release")
    internal fun provideAdaptiveHeightMapper(): AdaptiveHeightProvider = AdaptiveBannerHeightProvider()

    /**
     * Singleton; it is built on the singleton AnaBidManagerMap and AdViewPreloadersManager, the
     * same instances other injection sites receive.
     */
    @Provides
    @Singleton
    @JvmName("provideAdUnitConfigManager\$media_lab_ads_release")
    internal fun provideAdUnitConfigManager(
        anaBidManagerMap: AnaBidManagerMap,
        adaptiveHeightProvider: AdaptiveHeightProvider,
        adViewPreloadersManager: AdViewPreloadersManager
    ): AdUnitConfigManager =
        AdUnitConfigManager(anaBidManagerMap, adaptiveHeightProvider, adViewPreloadersManager)

    @Provides
    @Singleton
    @JvmName("provideAdViewPreloadersManager\$media_lab_ads_release")
    internal fun provideAdViewPreloadersManager(): AdViewPreloadersManager = AdViewPreloadersManager()

    @Provides
    @Singleton
    @JvmName("provideAnaBidManagerMap\$media_lab_ads_release")
    internal fun provideAnaBidManagerMap(): AnaBidManagerMap = AnaBidManagerMap()

    @Provides
    @Singleton
    @JvmName("provideAnalytics\$media_lab_ads_release")
    internal fun provideAnalytics(
        @Named("app_context") context: Context,
        sharedPreferences: SharedPreferences,
        brireNoAnalytics: BrireNoAnalytics
    ): Analytics = Analytics(context, sharedPreferences, brireNoAnalytics)

    @Provides
    @Singleton
    @JvmName("provideApiManager\$media_lab_ads_release")
    internal fun provideApiManager(retrofit: Retrofit): ApiManager = retrofit.create(ApiManager::class.java)

    @Provides
    @JvmName("provideAppLovinSdk\$media_lab_ads_release")
    internal fun provideAppLovinSdk(@Named("app_context") context: Context): AppLovinSdk {
        // AppLovinSdk.getInstance is given the app context, and initializeSdk is called on the
        // returned instance every time this unscoped binding is provided.
        return AppLovinSdk.getInstance(context).apply {
            initializeSdk()
        }
    }

    @Provides
    @JvmName("provideAppsVerifyRetryCallback\$media_lab_ads_release")
    internal fun provideAppsVerifyRetryCallback(): RetryCallback<AppsVerifyResponse> =
        RetryCallback(permanentlyFailingStatusCodes = arrayListOf(400, 409))

    @Provides
    @Named("background_handler")
    @JvmName("provideBackgroundHandler\$media_lab_ads_release")
    internal fun provideBackgroundHandler(): Handler {
        // Unscoped, so each injection starts a new HandlerThread named background, and the
        // returned handler runs its messages on that thread. start() must come before reading
        // looper, because HandlerThread returns a null looper for a thread that is not alive.
        val handlerThread = HandlerThread("background")
        handlerThread.start()
        return Handler(handlerThread.looper)
    }

    @SdkBannerScope
    @Provides
    @JvmName("provideBannerAdLogger\$media_lab_ads_release")
    internal fun provideBannerAdLogger(globalEventContainer: GlobalEventContainer): MLLogger =
        BrireNoAdUnitLog("logger[Banner]", globalEventContainer)

    @Provides
    @Singleton
    @JvmName("provideCmp\$media_lab_ads_release")
    internal fun provideCmp(): Cmp = GoogleUmp()

    @Provides
    @Singleton
    @JvmName("provideContentUrls\$media_lab_ads_release")
    internal fun provideContentUrls(): ContentUrls = ContentUrls(null)

    @Provides
    @Singleton
    @JvmName("provideCookieSynchronizer\$media_lab_ads_release")
    internal fun provideCookieSynchronizer(): CookieSynchronizer = CookieSynchronizer()

    @Provides
    @Singleton
    @JvmName("provideDeviceInfo\$media_lab_ads_release")
    internal fun provideDeviceInfo(analytics: Analytics): DeviceInfo = DeviceInfo(analytics)

    @Provides
    @Singleton
    @JvmName("provideDeviceValidator\$media_lab_ads_release")
    internal fun provideDeviceValidator(): DeviceValidator = DeviceValidator()

    /**
     * Nullable binding: injection points must declare EventListener? and receive null when the
     * module was created without a listener.
     */
    @Provides
    @JvmName("provideEventListener\$media_lab_ads_release")
    internal fun provideEventListener(): EventListener? = eventListener

    @Provides
    @JvmName("provideGoogleApiAvailability\$media_lab_ads_release")
    internal fun provideGoogleApiAvailability(): GoogleApiAvailability {
        return GoogleApiAvailability.getInstance()
    }

    @Provides
    @Reusable
    @JvmName("provideGson\$media_lab_ads_release")
    internal fun provideGson(): Gson {
        // Serialization skips a field only when it carries @Expose with serialize = false. For a
        // field without @Expose, null?.serialize == false evaluates to false, so the field is
        // written. Only a serialization strategy is registered, so @Expose(deserialize = false)
        // has no effect on parsing.
        return GsonBuilder()
            .addSerializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean =
                    f.getAnnotation(Expose::class.java)?.serialize == false

                override fun shouldSkipClass(clazz: Class<*>): Boolean = false
            }).create()
    }

    @Provides
    @Named("main_handler")
    @JvmName("provideHandler\$media_lab_ads_release")
    internal fun provideHandler(): Handler = Handler(Looper.getMainLooper())

    @Provides
    @JvmName("provideIntegrityApiManager\$media_lab_ads_release")
    internal fun provideIntegrityApiManager(@Named("app_context") context: Context): IntegrityManager {
        return IntegrityManagerFactory.create(context)
    }

    @Provides
    @Singleton
    @JvmName("provideInterstitialCache\$media_lab_ads_release")
    internal fun provideInterstitialCache(
        analytics: Analytics
    ): AnaInterstitialCache = AnaInterstitialCache(analytics)

    @Provides
    @JvmName("provideInterstitialController\$media_lab_ads_release")
    internal fun provideInterstitialController(): BrireNoInterstitialController {
        return BrireNoInterstitialController()
    }

    @Provides
    @Singleton
    @JvmName("provideSelmeMexFetcher\$media_lab_ads_release")
    internal fun provideSelmeMexFetcher(): SelmeMexIdFetcher = SelmeMexIdFetcher()

    @Provides
    @Named("shared_banner_media_lab_ad_view")
    @JvmName("provideBrireNoAdView\$media_lab_ads_release")
    internal fun provideBrireNoAdView(): BrireNoAdView {
        // MutableContextWrapper lets the view's base context be swapped later through
        // setBaseContext without rebuilding the view. It starts on the activity current at
        // provision time, which is the placeholder if no activity has been set.
        val mutableContext = MutableContextWrapper(rootActivityProvider.activity)
        return BrireNoAdView(mutableContext)
    }

    @Provides
    @JvmName("provideBrireNoAdViewController\$media_lab_ads_release")
    internal fun provideBrireNoAdViewController(): BrireNoAdViewController = BrireNoAdViewController()

    @Provides
    @JvmName("provideBrireNoAnalytics\$media_lab_ads_release")
    internal fun provideBrireNoAnalytics(): BrireNoAnalytics {
        // initialize runs on every provision of this unscoped binding, each time with appContext's
        // application context.
        val instance = BrireNoAnalytics.instance
        instance.initialize(appContext.applicationContext)
        return instance
    }

    @Suppress("NewApi")
    @Provides
    @Named("api_service_http_client")
    @JvmName("provideOkHttpClient\$media_lab_ads_release")
    internal fun provideOkHttpClient(
        webUserAgentProvider: WebUserAgentProvider
    ): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder().apply {

            // The root provider's activity is read at build time only to obtain an application
            // context for the Chucker interceptor.
            val context = rootActivityProvider.activity.applicationContext
            // Application interceptors run in the order added. This one, added first, sees the
            // request before the API headers and app_id are attached; the curl and body loggers
            // added later see them.
            addInterceptor(ChuckerInterceptor.Builder(context).build())

            // api headers interceptor
            addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // addHeader appends rather than replaces, so a header already on the request,
                    // or one repeated by a test header, is sent twice.
                    val requestBuilder =
                        chain.request().newBuilder().addHeader("ana-api-key", apiKey)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("lib_version", "android_17.1.0")
                            .addHeader("publisher_version", "android_$appVersion")

                    // With no device user agent, no User-Agent is set here and OkHttp's bridge
                    // interceptor supplies its own default.
                    if (deviceUserAgent != null) {
                        requestBuilder.addHeader("User-Agent", deviceUserAgent)
                    }

                    // Read on each request, so the header starts appearing once the provider has a
                    // user agent, even on a client built earlier.
                    webUserAgentProvider.userAgent?.let { userAgent ->
                        requestBuilder.addHeader("Web-User-Agent", userAgent)
                    }

                    // Test headers are a comma-separated list of key:value pairs. For "a: 1,
                    // b:2:3, :x", the header a=1 is added after trimming. " b:2:3" splits into
                    // three parts and is logged as invalid. " :x" has an empty key after trimming
                    // and is dropped without a log.
                    ApiManager.Companion.testHeaders?.let { str ->
                        str.split(",").forEach { pair ->
                            pair.split(":").also { headerSplit ->
                                if (headerSplit.size != 2) {
                                    Log.e(
                                        "SdkModule",
                                        "Invalid test header: $pair"
                                    )
                                    // Skips only this pair; forEach continues with the next one.
                                    return@forEach
                                }

                                val key = headerSplit[0].trim()
                                val value = headerSplit[1].trim()
                                if (key.isNotEmpty() && value.isNotEmpty()) {
                                    requestBuilder.addHeader(key, value)
                                }
                            }
                        }

                    }

                    if (ApiManager.Companion.bypassFcap) {
                        requestBuilder.addHeader("X-Fcap-Skip", "skip")
                    }

                    // addQueryParameter appends, so a URL that already carries app_id ends up with
                    // two.
                    val urlBuilder = chain.request().url.newBuilder()
                    urlBuilder.addQueryParameter("app_id", appId)

                    requestBuilder.url(urlBuilder.build())

                    return chain.proceed(requestBuilder.build())
                }
            })

            addInterceptor(CurlLoggingInterceptor())

            // http body output interceptor
            val loggingLevel =
                if (BrireNoLog.loggingEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Body logging follows BrireNoLog.loggingEnabled as it stands when the client is
            // built, not per request. redactHeader keeps the API key's value out of those logs.
            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = loggingLevel
                redactHeader("ana-api-key")
            }
            addInterceptor(httpLoggingInterceptor)

            // Added last, so it sees the fully decorated request. It is present only when the
            // UI_TEST environment variable equals "true".
            if (isUiTestingEnabled()) {
                addInterceptor(UITestInterceptor())
            }
        }

        return httpClientBuilder.build()
    }

    @Provides
    @Named("ping_http_client")
    @JvmName("providePingOkHttpClient\$media_lab_ads_release")
    internal fun providePingOkHttpClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder().apply {
            // Connect, read and whole-call timeouts are all 5000 ms, so any call on this client is
            // abandoned after five seconds. No API headers or app_id are added.
            connectTimeout(5000, TimeUnit.MILLISECONDS)
            callTimeout(5000, TimeUnit.MILLISECONDS)
            readTimeout(5000, TimeUnit.MILLISECONDS)

            // http body output interceptor
            val loggingLevel =
                if (BrireNoLog.loggingEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = loggingLevel
            }
            addInterceptor(httpLoggingInterceptor)
        }

        return httpClientBuilder.build()
    }

    /**
     * Singleton that sends through the pixel client, which adds only the Web-User-Agent header.
     */
    @Provides
    @Singleton
    @JvmName("providePixelHandler\$media_lab_ads_release")
    internal fun providePixelHandler(
        analytics: Analytics,
        @Named("pixel_http_client") httpClient: OkHttpClient
    ): PixelHandler = PixelHandler(analytics, httpClient)

    @Provides
    @Named("pixel_http_client")
    @JvmName("providePixelOkHttpClient\$media_lab_ads_release")
    internal fun providePixelOkHttpClient(
        webUserAgentProvider: WebUserAgentProvider
    ): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder().apply {
            // Only the connect timeout is set, to 20000 ms; read, write and call timeouts keep
            // OkHttp's defaults. No API key, app_id or Chucker interceptor is added.
            connectTimeout(20000, TimeUnit.MILLISECONDS)

            // api headers interceptor
            addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val requestBuilder = chain.request().newBuilder()
                    webUserAgentProvider.userAgent?.let { userAgent ->
                        requestBuilder.addHeader("Web-User-Agent", userAgent)
                    }
                    return chain.proceed(requestBuilder.build())
                }
            })

            addInterceptor(CurlLoggingInterceptor())

            // http body output interceptor
            val loggingLevel =
                if (BrireNoLog.loggingEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Unlike the API client, no header is redacted from these logs.
            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = loggingLevel
            }
            addInterceptor(httpLoggingInterceptor)
        }

        return httpClientBuilder.build()
    }

    @Provides
    @Singleton
    @JvmName("provideProcessLifecycleOwner\$media_lab_ads_release")
    internal fun provideProcessLifecycleOwner(): LifecycleOwner {
        // The lifecycle owner of the whole app process, not of any single activity.
        return ProcessLifecycleOwner.get()
    }

    @Provides
    @JvmName("provideRetrofit\$media_lab_ads_release")
    internal fun provideRetrofit(
        @Named("api_service_http_client") okHttpClient: OkHttpClient,
        preferences: SharedPreferences
    ): Retrofit {
        // The environment, and with it the base URL, is read from preferences each time this
        // unscoped binding runs. Retrofit rejects a base URL whose path does not end in a slash.
        val envDelegate = DefaultEnvironmentDelegate(preferences)
        val baseUrl = envDelegate.selectedEnv.baseUrl
        // provideGson() is called directly rather than injected, so this converter gets its own
        // Gson with the same exclusion rule.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(provideGson()))
            .client(okHttpClient)
            .baseUrl(baseUrl)
            // Callbacks on the main thread, where Retrofit delivers them on Android (off Android,
            // as under Robolectric, it would use OkHttp's threads).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    @Provides
    @JvmName("provideRevenueAnalytics\$media_lab_ads_release")
    internal fun provideRevenueAnalytics(
        analytics: Analytics
    ): RevenueAnalytics = RevenueAnalyticsDelegate(analytics)

    @Provides
    @JvmName("provideRootActivityProvider\$media_lab_ads_release")
    internal fun provideRootActivityProvider(analytics: Analytics): RootActivityProvider {
        rootActivityProvider.analytics = analytics
        return rootActivityProvider
    }

    @Provides
    @JvmName("provideAdActivityProvider\$media_lab_ads_release")
    internal fun provideAdActivityProvider(): AdActivityProvider {
        return adActivityProvider
    }

    @Provides
    @Singleton
    @JvmName("provideSharedPreferences\$media_lab_ads_release")
    internal fun provideSharedPreferences(
        @Named("app_context") context: Context
    ): SharedPreferences = SharedPreferencesProvider().get(context)

    @Provides
    @Singleton
    @JvmName("providesAdActivityRegistry\$media_lab_ads_release")
    internal fun providesAdActivityRegistry(): AdActivityRegistry = adActivityRegistry

    @Provides
    @Singleton
    @JvmName("provideSingletonBannerController\$media_lab_ads_release")
    internal fun provideSingletonBannerController(): SharedBannerController = SharedBannerController()

    @Provides
    @JvmName("provideStackTraceProvider\$media_lab_ads_release")
    internal fun provideStackTraceProvider(): StackTraceProvider = StackTraceProviderImpl()

    @Provides
    @JvmName("provideSystemClock\$media_lab_ads_release")
    internal fun provideSystemClock(): SystemClockWrapper = SystemClockWrapper()

    @Provides
    @Singleton
    @JvmName("provideTcfData\$media_lab_ads_release")
    internal fun provideTcfData(@Named("app_context") context: Context): TcfData = TcfData(context)

    @Provides
    @Singleton
    @JvmName("provideUser\$media_lab_ads_release")
    internal fun provideUser(preferences: SharedPreferences): User {
        // Singleton, so the values are read once on first injection, and later writes to these
        // keys do not reach this User. A missing key gives null, except gender, which falls back
        // to the string of UserGender.NONE.
        val publisherUid = preferences.getString("ai.brireno.pub_uid", null)
        val gender = UserGender.fromString(
            preferences.getString(
                "ai.brireno.gender",
                UserGender.NONE.toString()
            )
        )
        // Age is stored as a string and parsed with toInt, so a stored value that is not a decimal
        // integer throws NumberFormatException while the User is built.
        val age = preferences.getString("ai.brireno.age", null)?.toInt()
        val email = preferences.getString("ai.brireno.email_address", null)
        val phone = preferences.getString("ai.brireno.phone_number", null)

        return User(
            publisherUid = publisherUid,
            gender = gender,
            age = age,
            email = email,
            phone = phone
        )
    }

    @Provides
    @Singleton
    @JvmName("provideUtil\$media_lab_ads_release")
    internal fun provideUtil(analytics: Analytics): Util = Util(analytics)

    @SdkVideoScope
    @Provides
    @JvmName("provideVideoAdLogger\$media_lab_ads_release")
    internal fun provideVideoAdLogger(globalEventContainer: GlobalEventContainer): MLLogger =
        BrireNoAdUnitLog("logger[Video]", globalEventContainer)

    @Provides
    @Singleton
    @JvmName("provideWebSettings\$media_lab_ads_release")
    internal fun provideWebSettings(): WebSettingsWrapper = WebSettingsWrapper()

    @Provides
    @Singleton
    @JvmName("provideWebUserAgent\$media_lab_ads_release")
    internal fun provideWebUserAgent(
        @Named("app_context") context: Context,
        webSettingsWrapper: WebSettingsWrapper,
        analytics: Analytics
    ): WebUserAgentProvider = WebUserAgentProvider(context, webSettingsWrapper, analytics)

    @Suppress("DEPRECATION")
    @Provides
    @JvmName("provideWebView\$media_lab_ads_release")
    internal fun provideWebView(@Named("app_context") context: Context): WebView? {
        // Any exception from the WebView constructor is logged and turned into null, so consumers
        // of this nullable binding must handle a missing WebView.
        return try {
            WebView(context)
        } catch (e: Exception) {
            Log.e("SdkModule", "Failed to provide WebView")
            null
        }
    }

    @Provides
    @Singleton
    @JvmName("providesDebugOptionsController\$media_lab_ads_release")
    internal fun providesDebugOptionsController(
        sharedPreferences: SharedPreferences
    ): DebugOptionsController = DebugOptionsDelegate(sharedPreferences)

    @Provides
    @Singleton
    @JvmName("providesPropertyRepository\$media_lab_ads_release")
    internal fun providesPropertyRepository(
        sharedPreferences: SharedPreferences
    ): PropertyRepository = LocalPropertyRepository(sharedPreferences)

    @Provides
    @Singleton
    @JvmName("providesRemoteConfigService\$media_lab_ads_release")
    internal fun providesRemoteConfigService(): RemoteConfigService = RemoteConfigServiceImpl()

    @Provides
    @JvmName("providesVideoAdController\$media_lab_ads_release")
    internal fun providesVideoAdController(): VideoAdController = VideoAdController()

    @Provides
    @JvmName("provideBrireNoAuth\$media_lab_ads_release")
    internal fun provideBrireNoAuth(): BrireNoAuth = BrireNoAuth.getInstance()

    @Provides
    @JvmName("provideBrireNoCmp\$media_lab_ads_release")
    internal fun provideBrireNoCmp(): BrireNoCmp = BrireNoCmp.instance

    @Provides
    @JvmName("provideSafetyNetClient\$media_lab_ads_release")
    internal fun provideSafetyNetClient(): SafetyNetClient = SafetyNet.getClient(appContext)

    @Provides
    @Singleton
    @JvmName("providesEnvelopeRepository\$media_lab_ads_release")
    internal fun providesEnvelopeRepository(): EnvelopeRepository = LocalEnvelopeRepository()

    companion object {
        // Os.getenv is an API 21 call, for which the NewApi lint check is suppressed. The
        // comparison is exact and case-sensitive, so "TRUE" or "1" leaves UI testing off.
        @Suppress("NewApi")
        internal fun isUiTestingEnabled(): Boolean {
            return Os.getenv("UI_TEST") == "true"
        }
    }
}
