package sh.whisper.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/** Whether the app is in the foreground (at least one activity started). */
public class WLifecycle {
    public static boolean active() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
