/*
 * Binds a PiiDataViewModel to a card with email and phone fields. The model's live email and phone
 * values fill the fields, typing forwards each change to the model's mailTextChange or
 * phoneTextChange, and the two buttons call updateMail and updatePhone. mDirtyFlags uses 0x1 for a
 * changed email LiveData, 0x2 for a changed phone LiveData, 0x4 for a replaced model and 0x8 for a
 * full refresh. setObj and the LiveData callbacks in onFieldChange set bits. executeBindings takes
 * and clears them under the lock, then redoes only the steps whose masks match.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.generated.callback.OnClickListener;
import ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

public class PiiDataItemLayoutBindingImpl extends PiiDataItemLayoutBinding implements OnClickListener.Listener {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The title is found by its id and stored in slot 5; the other bound views take slots 0 to
        // 4.
        sViewsWithIds.put(R.id.title, 5);
    }
    /**
     * The watcher wrappers are created on the first bind with a model, then reused with each new
     * model instead of being allocated again.
     */
    public OnTextChangedImpl phoneTextWatcher;
    public OnTextChangedImpl1 mailTextWatcher;
    // click listeners: 1 updates the e-mail, 2 updates the phone number
    public final OnClickListener mCallback2;
    public final OnClickListener mCallback1;

    public PiiDataItemLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root card, the two fields, the two buttons and the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public PiiDataItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields: slot 0 observes the email LiveData and slot 1 the phone LiveData. The
        // views come from slots 1 (email field), 3 (phone field), 5 (title), 2 (email button) and
        // 4 (phone button).
        super(bindingComponent, root, 2
            , (EditText) bindings[1]
            , (EditText) bindings[3]
            , (TextView) bindings[5]
            , (Button) bindings[2]
            , (Button) bindings[4]
            );
        this.emailField.setTag(null);
        ((CardView) bindings[0]).setTag(null);
        this.phoneField.setTag(null);
        this.updateEmail.setTag(null);
        this.updatePhone.setTag(null);
        setRootTag(root);
        // Each callback carries the source id that _internalCallbackOnClick switches on. They are
        // built before invalidateAll so the first bind has listeners to attach.
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask below (0xd, 0xc, 0xe), so after invalidateAll every
                // binding step runs.
                mDirtyFlags = 0x8L;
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
            setObj((PiiDataViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setObj(@Nullable PiiDataViewModel Obj) {
        // The 0x4 bit also falls in all three masks, so a new model redoes both LiveData
        // registrations, both text values and both watchers.
        this.mObj = Obj;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Listeners on this binding learn about the new model before the rebind is queued.
        notifyPropertyChanged(BR.obj);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field ids match the slots given to updateLiveDataRegistration; only a
        // whole-value change (BR._all) marks a field dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeObjLiveEmail(fieldId);
            case 1 :
                // The phone LiveData changed, so bit 0x2 makes the phone text be read again while
                // the email step is skipped.
                if (fieldId == BR._all) {
                    synchronized(this) {
                            mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }
    /**
     * Sets the email bit. Returning true tells the base class a rebind is needed.
     */
    public final boolean onChangeObjLiveEmail(int fieldId) {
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
        // Taking and clearing the flags under the lock means a change made while binding sets
        // fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String objLiveEmailValue = null;
        String objLivePhoneValue = null;
        PiiDataViewModel obj1 = mObj;
        LiveData<String> objLiveEmail = null;
        LiveData<String> objLivePhone = null;
        OnTextChangedImpl phoneTextChange = null;
        OnTextChangedImpl1 mailTextChange = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is 0x1, 0x4 and 0x8. For example, a phone-only change sets 0x2, and 0x2 & 0xd is
            // 0, so the email field is left untouched.
            if ((dirtyFlags & 0xdL) != 0) {
                if (obj1 != null) {
                    objLiveEmail = obj1.getLiveEmail();
                }
                // The registration is updated even when objLiveEmail is null, so the slot stops
                // following a replaced model's email.
                updateLiveDataRegistration(0, objLiveEmail);
                if (objLiveEmail != null) {
                    objLiveEmailValue = objLiveEmail.getValue();
                }
            }
            // 0xc is model or full refresh: the watchers depend only on which model is bound. With
            // a null model both change listeners stay null.
            if ((dirtyFlags & 0xcL) != 0) {
                if (obj1 != null) {
                    phoneTextWatcher = (phoneTextWatcher == null) ? new OnTextChangedImpl() : phoneTextWatcher;
                    phoneTextChange = phoneTextWatcher.setValue(obj1);
                    mailTextWatcher = (mailTextWatcher == null) ? new OnTextChangedImpl1() : mailTextWatcher;
                    mailTextChange = mailTextWatcher.setValue(obj1);
                }
            }
            // 0xe covers the phone LiveData bit 0x2, a new model and a full refresh.
            if ((dirtyFlags & 0xeL) != 0) {
                if (obj1 != null) {
                    objLivePhone = obj1.getLivePhone();
                }
                // Like the email step, this runs with a null LiveData too, so slot 1 no longer
                // follows the old model.
                updateLiveDataRegistration(1, objLivePhone);
                if (objLivePhone != null) {
                    objLivePhoneValue = objLivePhone.getValue();
                }
            }
        }
        // The click listeners never change, so they are attached only on a full refresh.
        if ((dirtyFlags & 0x8L) != 0) {
            this.updateEmail.setOnClickListener(mCallback1);
            this.updatePhone.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Receives null when there is no model or the LiveData holds no value yet.
            TextViewBindingAdapter.setText(this.emailField, objLiveEmailValue);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Only the on-change callback is given; the before, after and inverse listeners are
            // null. Edits therefore reach the model through mailTextChange and phoneTextChange,
            // not through two-way binding.
            TextViewBindingAdapter.setTextWatcher(this.emailField, (TextViewBindingAdapter.BeforeTextChanged)null, mailTextChange, (TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            TextViewBindingAdapter.setTextWatcher(this.phoneField, (TextViewBindingAdapter.BeforeTextChanged)null, phoneTextChange, (TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.phoneField, objLivePhoneValue);
        }
    }
    /**
     * Adapts the model's phoneTextChange to the on-change callback. setValue returns null for a
     * null model, so the caller ends up passing no change listener.
     */
    public static class OnTextChangedImpl implements TextViewBindingAdapter.OnTextChanged{
        public PiiDataViewModel value;
        public OnTextChangedImpl setValue(PiiDataViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence s1, int p1, int p2, int p3) {
            // value is always non-null here, because setValue hands this wrapper out only after
            // storing a non-null model.
            value.phoneTextChange(s1, p1, p2, p3);
        }
    }
    /**
     * The email twin of OnTextChangedImpl, forwarding the text and the three positions to
     * mailTextChange.
     */
    public static class OnTextChangedImpl1 implements TextViewBindingAdapter.OnTextChanged{
        public PiiDataViewModel value;
        public OnTextChangedImpl1 setValue(PiiDataViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence s1, int p1, int p2, int p3) {
            value.mailTextChange(s1, p1, p2, p3);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        PiiDataViewModel obj = mObj;
        switch(sourceId) {
            case 2: {
                if (obj != null) {
                    obj.updatePhone();
                }
                break;
            }
            case 1: {
                if (obj != null) {
                    obj.updateMail();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
