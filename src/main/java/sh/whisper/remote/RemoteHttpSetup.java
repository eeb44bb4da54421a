package sh.whisper.remote;

import ai.brireno.medialabauth.AuthInterceptorHelper;
import ai.brireno.medialabauth.BrireNoAuthInterceptor;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.net.URL;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import sh.whisper.Whisper;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Builds the app's shared OkHttp client and starts Fresco on it, so image loads share its cache
 * and interceptors.
 */
class RemoteHttpSetup extends OkHttpStack {

    public RemoteHttpSetup(OkHttpClient client) {
        super(client);

        // This check runs only after the superclass constructor has already received the client.
        if (client == null) {
            throw new NullPointerException("Client must not be null.");
        }

        OkHttpClient.Builder whisperClient = client.newBuilder();

        // 31457280 bytes is a 30 MiB response cache kept in the app's Whisper directory.
        whisperClient.cache(new Cache(WUtil.getWhisperDir(Whisper.getAppContext()), 31457280));
        // Auth is added only for hosts that start with the gateway or API base name. The paths
        // that create or authenticate a user are left out, since those calls happen before any
        // credentials exist.
        whisperClient.interceptors().add(new BrireNoAuthInterceptor(new AuthInterceptorHelper() {
            @Override
            public boolean shouldAuthenticate(Request request) {
                URL url = request.url().url();
                return (url.getHost().startsWith("api-gateway.example") || url.getAuthority().startsWith(WhisperRemoteClient.API_BASE_URL)) &&
                        !url.getPath().startsWith("/user/authenticate") && !url.getPath().startsWith("/user/new");
            }
        }));

        // Interceptors run in the order they are added, so auth headers are in place before
        // LoggingInterceptor sees the request.
        whisperClient.interceptors().add(new LoggingInterceptor());
        OkHttpClient builtClient = whisperClient.build();
        applyClient(builtClient);

        //Init image downloader
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(Whisper.getAppContext(), builtClient)
                .setDownsampleEnabled(true)
                .build();
        // Fresco is started here, so building this setup more than once starts Fresco again.
        // Its native image code loads only on a device: where it cannot (a desktop JVM), the
        // failure is logged and Fresco starts without it (Java memory, no native code), so the
        // drawee views (chat images, GIFs) still work. Fresco loads that code with the first
        // image, so its native memory class is loaded here for the failure to show at the start.
        try {
            Fresco.initialize(Whisper.getAppContext(), config);
            Class.forName("com.facebook.imagepipeline.memory.NativeMemoryChunk");
        } catch (RuntimeException | ClassNotFoundException | LinkageError e) {
            // logged, not sent to Crashlytics: a test host may build this before Firebase starts
            Logger2.error("RemoteHttpSetup", "Fresco starts without its native code: " + e);
            Fresco.initialize(Whisper.getAppContext(), OkHttpImagePipelineConfigFactory
                    .newBuilder(Whisper.getAppContext(), builtClient)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build(), null, false);
        }
    }

}
