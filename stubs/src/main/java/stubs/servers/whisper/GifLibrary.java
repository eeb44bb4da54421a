// Part of the stand-in for the GIF search service (api.giphy.com v1/gifs search, trending, translate), served by WhisperApiServer.
package stubs.servers.whisper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stands in for the GIF search service the chat footer and the message screen call (production
 * api.giphy.com): a catalogue of GIFs kept in memory, each with a title and tags and a real GIF
 * image. What it answers, in the service's JSON form ({data, pagination, meta}; each GIF with
 * images.fixed_height / fixed_width / original {url, width, height}):
 * <ul>
 * <li>search?q&amp;limit&amp;offset: the GIFs whose title or tags hold a word of q, the most matching
 * words first, then the most viewed;</li>
 * <li>trending?limit: the most viewed GIFs (an image fetch counts as a view);</li>
 * <li>translate?s: the one best match for the phrase as data, or an empty data object.</li>
 * </ul>
 * A request without api_key gets 401. GIFs rated above the request's rating are left out.
 */
public final class GifLibrary {
    private static final List<String> RATINGS = Arrays.asList("g", "pg", "pg-13", "r");

    static final class Gif {
        final String id;
        final String title;
        final List<String> words;
        final String rating;
        final int width;
        final int height;
        final Color color;
        final AtomicInteger views = new AtomicInteger();

        Gif(String id, String title, String rating, int width, int height, Color color, String... tags) {
            this.id = id;
            this.title = title;
            this.rating = rating;
            this.width = width;
            this.height = height;
            this.color = color;
            List<String> all = new ArrayList<>(Arrays.asList(title.toLowerCase(Locale.ROOT).split("\\W+")));
            for (String t : tags) all.add(t.toLowerCase(Locale.ROOT));
            words = all;
        }
    }

    private final List<Gif> gifs = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public GifLibrary() {
        add("Love you", "g", new Color(0xE91E63), "heart", "love", "kiss");
        add("Happy dance", "g", new Color(0xFFC107), "happy", "dance", "yay", "party");
        add("Crying", "g", new Color(0x2196F3), "sad", "cry", "tears");
        add("Laughing out loud", "g", new Color(0xFF9800), "lol", "laugh", "funny");
        add("Cat on a keyboard", "g", new Color(0x9E9E9E), "cat", "kitten", "funny");
        add("Puppy wag", "g", new Color(0x795548), "dog", "puppy", "cute");
        add("Hello wave", "g", new Color(0x4CAF50), "hi", "hello", "wave");
        add("Thank you", "g", new Color(0x009688), "thanks", "thank", "grateful");
        add("Mind blown", "pg", new Color(0x673AB7), "wow", "omg", "surprised");
        add("Coffee time", "g", new Color(0x6D4C41), "coffee", "morning", "tired");
        add("Good night", "g", new Color(0x263238), "night", "sleep", "sleepy");
        add("Eye roll", "pg", new Color(0x607D8B), "whatever", "annoyed", "bored");
    }

    /** Adds a GIF to the catalogue; answers its id. */
    public String add(String title, String rating, Color color, String... tags) {
        String id = "gif" + ids.incrementAndGet();
        gifs.add(new Gif(id, title, rating, 200, 150, color, tags));
        return id;
    }

    /** The GIF image bytes, counting a view; null for an unknown id. */
    public byte[] image(String idWithExtension) {
        String id = idWithExtension.endsWith(".gif") ? idWithExtension.substring(0, idWithExtension.length() - 4) : idWithExtension;
        Gif gif = find(id);
        if (gif == null) return null;
        gif.views.incrementAndGet();
        return images.computeIfAbsent(id, k -> render(gif));
    }

    /** The answer to v1/gifs/{endpoint}, with image URLs under imageBase; a 401 body without api_key. */
    JsonObject answer(String endpoint, Map<String, String> params, String imageBase) {
        if (params.getOrDefault("api_key", "").isEmpty()) {
            JsonObject r = new JsonObject();
            r.addProperty("message", "No API key found in request.");
            return r;
        }
        int allowed = ratingIndex(params.getOrDefault("rating", "r"));
        List<Gif> pool = new ArrayList<>();
        for (Gif g : gifs) if (RATINGS.indexOf(g.rating) <= allowed) pool.add(g);
        int limit = parseInt(params.get("limit"), 25);
        int offset = parseInt(params.get("offset"), 0);

        List<Gif> found;
        switch (endpoint) {
            case "search":
                found = ranked(pool, params.getOrDefault("q", ""));
                break;
            case "translate": {
                List<Gif> best = ranked(pool, params.getOrDefault("s", ""));
                JsonObject r = new JsonObject();
                r.add("data", best.isEmpty() ? new JsonObject() : json(best.get(0), imageBase));
                r.add("meta", meta(200, "OK"));
                return r;
            }
            case "trending":
                found = new ArrayList<>(pool);
                // Trending here means the GIFs fetched most often from this stub, counted in
                // image(); the Giphy API's trending list is not built from such fetch counts.
                found.sort(Comparator.comparingInt((Gif g) -> g.views.get()).reversed());
                break;
            default: {
                JsonObject r = new JsonObject();
                r.add("meta", meta(404, "Not Found"));
                return r;
            }
        }
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, offset); i < found.size() && data.size() < limit; i++) data.add(json(found.get(i), imageBase));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        JsonObject r = new JsonObject();
        r.add("data", data);
        r.add("pagination", pagination);
        r.add("meta", meta(200, "OK"));
        return r;
    }

    /** Whether the answer is the 401 one. */
    static boolean unauthorized(JsonObject answer) {
        return !answer.has("meta");
    }

    /** The GIFs that hold a word of the query, the most words first, then the most viewed. */
    private static List<Gif> ranked(List<Gif> pool, String query) {
        String[] terms = query.toLowerCase(Locale.ROOT).split("\\W+");
        List<Gif> found = new ArrayList<>();
        Map<Gif, Integer> score = new ConcurrentHashMap<>();
        for (Gif g : pool) {
            int hits = 0;
            for (String t : terms) if (!t.isEmpty() && g.words.contains(t)) hits++;
            if (hits > 0) {
                found.add(g);
                score.put(g, hits);
            }
        }
        found.sort(Comparator.comparingInt((Gif g) -> score.get(g)).reversed()
                .thenComparing(Comparator.comparingInt((Gif g) -> g.views.get()).reversed()));
        return found;
    }

    private Gif find(String id) {
        for (Gif g : gifs) if (g.id.equals(id)) return g;
        return null;
    }

    private static JsonObject json(Gif g, String imageBase) {
        JsonObject rendition = new JsonObject();
        rendition.addProperty("url", imageBase + g.id + ".gif");
        rendition.addProperty("width", String.valueOf(g.width));
        rendition.addProperty("height", String.valueOf(g.height));
        // All three renditions share one URL and one 200 by 150 image, unlike the Giphy API, where
        // fixed_height is scaled to 200 pixels high and fixed_width to 200 pixels wide.
        JsonObject images = new JsonObject();
        images.add("fixed_height", rendition);
        images.add("fixed_width", rendition);
        images.add("original", rendition);
        JsonObject o = new JsonObject();
        o.addProperty("type", "gif");
        o.addProperty("id", g.id);
        o.addProperty("title", g.title);
        o.addProperty("rating", g.rating);
        o.add("images", images);
        return o;
    }

    private static JsonObject meta(int status, String msg) {
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        m.addProperty("msg", msg);
        return m;
    }

    private static byte[] render(Gif g) {
        BufferedImage image = new BufferedImage(g.width, g.height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < g.height; y++) {
            for (int x = 0; x < g.width; x++) image.setRGB(x, y, g.color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "gif", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int ratingIndex(String rating) {
        int i = RATINGS.indexOf(rating.toLowerCase(Locale.ROOT));
        return i < 0 ? RATINGS.size() - 1 : i;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
