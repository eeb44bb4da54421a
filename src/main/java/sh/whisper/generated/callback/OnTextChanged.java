/*
 * Forwards data-binding text changes to a shared Listener with the index given at construction, so
 * one listener can handle several text views and tell which changed; the start, before and count
 * values pass through unchanged.
 */
package sh.whisper.generated.callback;

public final class OnTextChanged implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged {
    final Listener listener;
    final int index;

    public OnTextChanged(Listener listener, int index) {
        this.listener = listener;
        this.index = index;
    }
    @Override
    public void onTextChanged(java.lang.CharSequence text, int start, int before, int count) {
        listener._internalCallbackOnTextChanged(index, text, start, before, count);
    }
    public interface Listener {
        void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence text, int start, int before, int count);
    }
}
