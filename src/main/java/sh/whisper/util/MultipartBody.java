/*
 * Builds a multipart/form-data body in memory. Each add method encodes its whole part, delimiter
 * line and headers included, into bytes at once. writeTo then writes the parts in the order they
 * were added, followed by the closing delimiter.
 */
package sh.whisper.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body: text fields and JPEG images, written in the order they were added.
 * The Content-Type header must name the same boundary.
 */
public class MultipartBody {
    private static final String CRLF = "\r\n";

    /**
     * A random UUID makes the boundary a different string for every body. Header values and
     * payloads are written as they are, without checking them against it.
     */
    public final String boundary = "whisper-" + UUID.randomUUID().toString().replace("-", "");

    /**
     * Because the parts are kept after writing, writeTo can be called again and writes the same
     * bytes each time.
     */
    private final List<byte[]> parts = new ArrayList<>();

    public void addFormField(String name, String value) {
        String part = "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF;
        parts.add(part.getBytes(StandardCharsets.UTF_8));
    }

    public void addBitmap(String name, Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A null bitmap still adds a part, but with an empty image.
        if (bitmap != null) {
            // The image is encoded as JPEG at quality 90, whatever format the bitmap came from.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        String header = "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"" + CRLF
                + "Content-Type: image/jpeg" + CRLF + CRLF;
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        part.write(header.getBytes(StandardCharsets.UTF_8), 0, header.length());
        byte[] image = jpeg.toByteArray();
        part.write(image, 0, image.length);
        part.write(CRLF.getBytes(StandardCharsets.UTF_8), 0, CRLF.length());
        parts.add(part.toByteArray());
    }

    public void writeTo(OutputStream out) throws IOException {
        for (byte[] part : parts) {
            out.write(part);
        }
        // A closing boundary has two extra dashes at the end. A body with no parts is just this
        // one line.
        out.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
        // The stream is flushed but not closed, so closing it is the caller's job.
        out.flush();
    }
}
