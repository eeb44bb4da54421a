/*
 * Builds one Retrofit service for the /user endpoints on an OkHttp client whose interceptors
 * decorate every call. The header and query-parameter maps are shared mutable state. The
 * constructor seeds the headers and the setters change them later. The request interceptor reads
 * both maps at send time, so a change applies to every call sent afterwards. The base URL is read
 * from PrefsStore once, so PrefsStore.initialize must run first.
 */
package ai.brireno.medialabauth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * AuthClient wraps the /user endpoints
 */
class AuthClient {

    /**
     * Default-preferences key that points the client at another auth server (a test server);
     * unset means the production host.
     */
    static final String BASE_URL_PREF = "ai.brireno.medialabauth.base_url";

    private Retrofit retrofit;
    private AuthService service;
    /**
     * ConcurrentHashMap lets the interceptor iterate while setters write, but it rejects null keys
     * and values, so passing null to any setter here throws NullPointerException.
     */
    private ConcurrentHashMap<String, String> commonHeaders = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();

    /**
     * Adds every stored query parameter to the URL and every common header to the request, then
     * logs it as curl. The logging interceptor was added before this one, so its BASIC log shows
     * the request without these additions.
     */
    private final Interceptor requestInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request original = chain.request();

            HttpUrl.Builder builder = original.url().newBuilder();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            Request.Builder requestBuilder = original.newBuilder().url(builder.build());

            for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
                // addHeader appends rather than replaces, so a header the call already set gains a
                // second value with the same name.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());

            }

            Request request = requestBuilder.build();

            DebugLog.debug("BrireNoLog", RequestUtils.toCurl(request));
            return chain.proceed(request);
        }
    };

    interface AuthService {
        @GET("user/new")
        Call<NewUserResponse> fetchNewUser();

        @FormUrlEncoded
        @POST("user/authenticate")
        Call<AuthenticateResponse> authenticate(@Query("uid") String uid, @Field("sig") String sig);

        @GET("user/authenticate")
        Call<ResponseBody> verifyAuthentication(@Query("uid") String uid, @Query("nonce") String nonce, @Query("auth_token") String auth_token);//@field and @fieldmap are the same, only fieldmap takes a map

        @FormUrlEncoded
        @POST("user/settings")
        Call<ResponseBody> updateSettings(@FieldMap Map<String, String> field);

        @FormUrlEncoded
        @POST("user/new")
        Call<ResponseBody> createUser(@QueryMap Map<String, String> headers, @FieldMap Map<String, String> field);

        @FormUrlEncoded
        @POST("user/update")
        Call<ResponseBody> updateUser(@QueryMap Map<String, String> headers, @FieldMap Map<String, String> field);
    }

    /**
     * The version name is prefixed, so 3.2 becomes android_3.2. A null app_id throws, while a null
     * is or ah becomes the text null through String.valueOf.
     */
    AuthClient(String app_id, String version_name, String is, String ah) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        commonHeaders.put("publisher_version", "android_" + version_name);
        commonHeaders.put("app_id", app_id);
        commonHeaders.put("is", String.valueOf(is));
        commonHeaders.put("ah", String.valueOf(ah));
        commonHeaders.put("lib_version", "android_1.8.0");

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(requestInterceptor)
                .addNetworkInterceptor(new Interceptor() {//prevent keep-alive
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Network interceptors run after the application interceptors, so this log
                        // shows the final request with the added parameters and headers.
                        Request request = chain.request().newBuilder().addHeader("Connection", "close").build();
                        DebugLog.debug("AuthRequests", RequestUtils.toCurl(request));
                        return chain.proceed(request);
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(PrefsStore.getPrefs().getString(BASE_URL_PREF, "https://api.example"))
                .build();
        service = retrofit.create(AuthService.class);
    }

    AuthService getService() {
        return service;
    }

    /**
     * Every later call carries the token as a session_token header; nothing here removes a header,
     * so it can only be overwritten.
     */
    void setSessionToken(String sessionToken) {
        commonHeaders.put("session_token", sessionToken);
    }

    void addHeaders(HashMap<String, String> headers) {
        commonHeaders.putAll(headers);
    }

    void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    void removeQueryParam(String key) {
        queryParams.remove(key);
    }
}
