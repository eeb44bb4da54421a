/*
 * Binds a card with a title and one button to an AppLovinOptionsEventsViewModel. Clicking the
 * button calls the model's showAppLovin when a model is set. Dirty bit 0x1 means the model was
 * replaced and 0x2 means a full refresh. executeBindings acts only on 0x2, by attaching the click
 * listener. Because the click handler reads mObj at click time, setting a new model needs no view
 * update to take effect.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.generated.callback.OnClickListener;
import ai.brireno.medialabads2.ui.sdk.options.applovin.AppLovinOptionsEventsViewModel;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ThirdPartyOptionsLayoutBindingImpl extends ThirdPartyOptionsLayoutBinding implements OnClickListener.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The title is found by its id and stored in slot 2; the button is slot 1 and the root
        // card slot 0.
        sViewsWithIds.put(R.id.title, 2);
    }
    /**
     * The button is kept only here, because the base class exposes just the title.
     */
    @NonNull
    public final Button mboundView1;
    public final OnClickListener mCallback1;

    public ThirdPartyOptionsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root card, the button and the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    public ThirdPartyOptionsLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: this binding observes no LiveData or observable fields.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            );
        ((CardView) bindings[0]).setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Built before invalidateAll so the first bind has a listener to attach to the button.
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit executeBindings checks, so the first pass attaches the click
                // listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.obj == variableId) {
            setObj((AppLovinOptionsEventsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setObj(@Nullable AppLovinOptionsEventsViewModel Obj) {
        this.mObj = Obj;
        synchronized(this) {
            // Setting the model marks bit 0x1, which executeBindings ignores. The rebind therefore
            // changes no view, and the new model is used from the next click on.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.obj);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs only on a full refresh, because the listener object never changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        AppLovinOptionsEventsViewModel obj = mObj;
        if (obj != null) {
            obj.showAppLovin();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
