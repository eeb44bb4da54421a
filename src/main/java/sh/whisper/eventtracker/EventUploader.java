/*
 * Builds a Retrofit client lazily and rebuilds it whenever BASE_URL no longer matches the URL it
 * was built for, so a changed setting takes effect on the next upload. An interceptor stamps every
 * request with two version headers. It reads the app version at send time, so setAppVersion may
 * run before or after the client exists. uploadEvents only returns the Call; the caller executes
 * or enqueues it.
 */
package sh.whisper.eventtracker;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Sends the event tracker's batches: POST {BASE_URL}track?uid= with the form field data holding
 * the base64 JSON array of events. Each request carries the tracker's version and the app's.
 */
public class EventUploader {
  /** The events server; a setting, so that tests and the start can point it at a local server. */
  public static String BASE_URL = "https://data.media-lab.ai/";

  static final String LIB_VERSION = "android_2.10.4";

  interface Api {
    @FormUrlEncoded
    @POST("track")
    Call<Void> track(@Query("uid") String uid, @Field("data") String data);
  }

  private static EventUploader instance;

  /**
   * Volatile because the interceptor reads it on OkHttp's threads while setAppVersion may write it
   * elsewhere.
   */
  private volatile String appVersion = "";
  private Api api;
  private String apiBaseUrl;

  static synchronized EventUploader getInstance() {
    if (instance == null) {
      instance = new EventUploader();
    }
    return instance;
  }

  void setAppVersion(String appVersion) {
    // Null becomes empty, since OkHttp refuses a null header value.
    this.appVersion = appVersion == null ? "" : appVersion;
  }

  Call<Void> uploadEvents(String userId, String base64Events) {
    return api().track(userId, base64Events);
  }

  private synchronized Api api() {
    // Example: BASE_URL is pointed at a local server after the first upload; it now differs from
    // apiBaseUrl, so the next call builds a new client for the new URL.
    if (api == null || !BASE_URL.equals(apiBaseUrl)) {
      OkHttpClient client = new OkHttpClient.Builder()
          .connectTimeout(15, TimeUnit.SECONDS)
          .readTimeout(30, TimeUnit.SECONDS)
          .addInterceptor(chain -> {
            Request request = chain.request().newBuilder()
                .header("lib_version", LIB_VERSION)
                .header("publisher_version", appVersion)
                .build();
            return chain.proceed(request);
          })
          .build();
      apiBaseUrl = BASE_URL;
      api = new Retrofit.Builder().baseUrl(BASE_URL).client(client).build().create(Api.class);
    }
    return api;
  }
}
