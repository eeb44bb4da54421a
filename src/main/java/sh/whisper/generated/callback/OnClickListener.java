/*
 * Adapts a view click to a shared Listener, passing along the index given at construction so one
 * listener can serve many views and tell them apart.
 */
package sh.whisper.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int index;

    public OnClickListener(Listener listener, int index) {
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void onClick(android.view.View view) {
        listener._internalCallbackOnClick(index, view);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View view);
    }
}
