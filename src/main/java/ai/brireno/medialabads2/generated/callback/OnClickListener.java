package ai.brireno.medialabads2.generated.callback;

import android.view.View;

/**
 * Click listener that forwards clicks to the attached
 * {@link Listener#_internalCallbackOnClick(int, View)} method with its
 * callback id.
 */
public final class OnClickListener implements View.OnClickListener {
    /**
     * One Listener can serve several views; callbackIndex tells them apart.
     */
    public final Listener listener;
    public final int callbackIndex;

    public OnClickListener(Listener listener, int callbackIndex) {
        this.listener = listener;
        this.callbackIndex = callbackIndex;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through unchanged. A null listener fails here on click, not
        // at construction.
        listener._internalCallbackOnClick(callbackIndex, view);
    }

    public interface Listener {
        /**
         * Callback for Click
         * @param callbackId The callback identifier
         * @param view The android.view.View for this Listener
         */
        void _internalCallbackOnClick(int callbackId,
                                      View view);
    }
}
