/*
 * Picks an image and copies it into a private cache file. pickImage starts the system content
 * picker from a fragment, and the host then passes its result to handleActivityResult. That method
 * reports the start at once and copies the stream on a single worker thread. The listener then
 * gets the file or the error, posted to the main thread. cancel stops the copy in progress, and
 * release also drops the listener and stops the worker for good.
 */
package sh.whisper.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Lets the user pick an image from the gallery and hands it back as a local file: the picked
 * content is copied into the app's cache on a worker thread, and the listener hears of it on the
 * main thread.
 */
public class ImagePicker {

    /**
     * Every call on this listener is made on the main thread.
     */
    public interface ImagePickerListener {
        void onStartedLoading();

        void onError(Exception exception);

        void onImageReady(File imageFile);
    }

    /** The request code the gallery is started with; the host passes its result back. */
    public static final int REQUEST_CODE = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, copies run one at a time, in the order the results came in.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private ImagePickerListener listener;
    /**
     * Only the latest copy is held here, so cancel reaches only that one.
     */
    private Future<?> pending;

    /**
     * A picker made this way has no context or listener, so handleActivityResult returns without
     * doing anything.
     */
    public ImagePicker() {
    }

    public ImagePicker(Context context, ImagePickerListener listener) {
        // Only the application context is kept, so a picker that outlives its screen does not hold
        // on to the Activity.
        this.context = context == null ? null : context.getApplicationContext();
        this.listener = listener;
    }

    public void pickImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) return;
        final Uri uri = data == null ? null : data.getData();
        // The listener is read once here. The copy reports to this one, even if the field changes
        // later.
        final ImagePickerListener target = listener;
        if (target == null || context == null) return;
        target.onStartedLoading();
        if (uri == null) {
            // A result with no Uri is reported as ready with a null file, at once and on the
            // caller's thread.
            target.onImageReady(null);
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        // The file name comes from the clock, so each pick gets a new cache file and earlier ones
        // are left where they are.
        final File dest = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        pending = executor.submit(() -> {
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(dest)) {
                if (in == null) throw new IOException("cannot open " + uri);
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // cancel(true) interrupts the worker. The loop then stops between chunks
                    // without reporting anything.
                    if (Thread.currentThread().isInterrupted()) return;
                    out.write(buffer, 0, n);
                }
                deliver(() -> target.onImageReady(dest));
            } catch (IOException | SecurityException e) {
                deliver(() -> target.onError(e));
            }
        });
    }

    private void deliver(Runnable r) {
        mainHandler.post(() -> {
            // The listener field is checked when the post runs, not when it was made. After
            // release() no late result or error gets through.
            if (listener != null) r.run();
        });
    }

    public void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    public void release() {
        cancel();
        listener = null;
        // After this the executor takes no new tasks, so the picker cannot be used again.
        executor.shutdownNow();
    }
}
