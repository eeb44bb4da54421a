/*
 * Concrete binding that pushes a SelmeMexEventsViewModel into the item views. The view model's
 * events LiveData fills tvDesc, mailTextChange and phoneTextChange receive edits from the two
 * fields, and the two buttons call updateMail and updatePhone. Setters and LiveData changes set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes those bits and refreshes
 * only the views they cover.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SelmemexEventsItemLayoutBindingImpl extends SelmemexEventsItemLayoutBinding implements ai.brireno.medialabads2.generated.callback.OnClickListener.Listener {

    /**
     * title has an id but no binding expression, so it is found by id and placed at index 6 of the
     * bindings array.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 6);
    }
    // listeners
    public OnTextChangedImpl phoneWatcher;
    public OnTextChangedImpl1 emailWatcher;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public SelmemexEventsItemLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 7-slot array: indices 0 to 5 come from tagged views, and 6 is title,
        // found through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    public SelmemexEventsItemLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument 1 reserves one observable slot, slot 0, which executeBindings uses for
        // obj.events.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            );
        // Clearing the tags used to locate views during mapping restores the views' normal tags.
        this.emailField.setTag(null);
        ((androidx.cardview.widget.CardView) bindings[0]).setTag(null);
        this.phoneField.setTag(null);
        this.tvDesc.setTag(null);
        this.updateEmail.setTag(null);
        this.updatePhone.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ai.brireno.medialabads2.generated.callback.OnClickListener(this, 2);
        mCallback1 = new ai.brireno.medialabads2.generated.callback.OnClickListener(this, 1);
        // Forces the first bind so listeners and text are set before any variable is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone still satisfies the 0x7, 0x6 and 0x4 masks in executeBindings, so a
                // full invalidate reruns every branch.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.obj is recognized; any other id returns false, so the caller knows the variable
        // does not belong to this layout.
        if (BR.obj == variableId) {
            setObj((ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setObj(@Nullable ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel Obj) {
        this.mObj = Obj;
        synchronized(this) {
            // Bit 0x2 reruns the events, watcher and text branches but not the click-listener
            // branch, whose listeners never change.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.obj);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the events LiveData registered in executeBindings, so the cast matches
                // what was registered there.
                return onChangeObjEvents((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObjEvents(androidx.lifecycle.LiveData<java.lang.String> ObjEvents, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1; returning true reports that a rebind
        // is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means a change arriving during binding sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String objEventsGetValue = null;
        ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel obj = mObj;
        OnTextChangedImpl1 emailFieldTextChanged = null;
        OnTextChangedImpl phoneFieldTextChanged = null;
        androidx.lifecycle.LiveData<java.lang.String> objEvents = null;

        if ((dirtyFlags & 0x7L) != 0) {


                if (obj != null) {
                    // read obj.events
                    objEvents = obj.getEvents();
                }
                // Registering even when objEvents is null replaces any LiveData observed for a
                // previous view model.
                updateLiveDataRegistration(0, objEvents);


                if (objEvents != null) {
                    // read obj.events.getValue()
                    objEventsGetValue = objEvents.getValue();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // With a null obj both watchers stay null, so setTextWatcher below installs no
                // text-change callback.
                if (obj != null) {
                    // read obj::mailTextChange
                    emailFieldTextChanged = ((emailWatcher == null) ? (emailWatcher = new OnTextChangedImpl1()) : emailWatcher).setValue(obj);
                    // read obj::phoneTextChange
                    phoneFieldTextChanged = ((phoneWatcher == null) ? (phoneWatcher = new OnTextChangedImpl()) : phoneWatcher).setValue(obj);
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, emailFieldTextChanged, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, phoneFieldTextChanged, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        // tvDesc shows null, that is empty text, when obj, events or its value is null.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDesc, objEventsGetValue);
        }
        // The callbacks are final and created once, so they are attached only on the 0x4 full
        // invalidate.
        if ((dirtyFlags & 0x4L) != 0) {

            this.updateEmail.setOnClickListener(mCallback1);
            this.updatePhone.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        public ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel value;
        public OnTextChangedImpl setValue(ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel value) {
            this.value = value;
            // Returning null for a null view model keeps setTextWatcher from installing a listener
            // that would dereference a null value.
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            value.phoneTextChange(s, start, before, count);
        }
    }
    public static class OnTextChangedImpl1 implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        public ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel value;
        public OnTextChangedImpl1 setValue(ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            value.mailTextChange(s, start, before, count);
        }
    }
    /**
     * mObj is read once into a local, so the null check and the call use the same reference even
     * if setObj runs meanwhile.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // obj != null
                boolean objJavaLangObjectNull = false;
                // obj
                ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel obj = mObj;

                objJavaLangObjectNull = (obj) != (null);
                if (objJavaLangObjectNull) {
                    obj.updateMail();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // obj != null
                boolean objJavaLangObjectNull = false;
                // obj
                ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel obj = mObj;

                objJavaLangObjectNull = (obj) != (null);
                if (objJavaLangObjectNull) {
                    obj.updatePhone();
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): obj.events
        flag 1 (0x2L): obj
        flag 2 (0x4L): null
    flag mapping end*/
}
