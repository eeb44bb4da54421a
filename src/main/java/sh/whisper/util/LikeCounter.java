/*
 * Static counters for the life of the process, with a switch that other code reads to know whether
 * counting is on. The counts start at zero and are lost when the process ends.
 */
package sh.whisper.util;

/**
 * In-memory counters of what the user did in this run: hearts given (count), chat messages sent,
 * replies (primaryCount) and top-level whispers (secondaryCount) posted, whispers flagged. While counting is
 * enabled the chat socket stays connected after its replay.
 */
public class LikeCounter {
    public static int count;
    public static int messageCount;
    public static int primaryCount;
    public static int secondaryCount;
    public static int flagCount;

    /**
     * The switch is volatile, so a change made on one thread is seen on all the others. The
     * counters themselves have no such guarantee.
     */
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
