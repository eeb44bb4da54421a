package sh.whisper;

import java.util.List;

import net.pubnative.lite.sdk.vpaid.h;

public final class ListUtils {
    /**
     * Returns a list holding only the given element.
     */
    public static List singletonList(Object element) {
        // Wraps the element in a one-element array before passing it on.
        return h.a(new Object[]{element});
    }
}
