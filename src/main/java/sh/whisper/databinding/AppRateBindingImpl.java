/*
 * Connects the app_rate layout's ten views to an AppRateViewModel. Button clicks and text changes
 * in the feedback field pass through numbered callbacks into two handler methods, which call
 * setState, closeDialog or onSubmit on the current model. State changes come back through
 * onFieldChange as bits in mDirtyFlags; executeBindings takes and clears those bits and pushes the
 * title, visibility, keyboard and submit-button values to the views. The flags are read and
 * written under the binding's own lock, and listeners are attached only when the full-invalidation
 * bit is set.
 */
package sh.whisper.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import sh.whisper.R;
import sh.whisper.data.viewmodel.AppRateViewModel;

public class AppRateBindingImpl extends AppRateBinding implements sh.whisper.generated.callback.OnClickListener.Listener, sh.whisper.generated.callback.OnTextChanged.Listener {

    /**
     * Both are null: there are no included layouts and no views found only by id, so all ten views
     * are located through their binding tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final sh.whisper.ui.WTextView titleText;
    /**
     * Shown only in INITIAL; hidden in every other state and when no model is bound.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final sh.whisper.ui.WTextView negativeButton;
    @NonNull
    private final sh.whisper.ui.WTextView positiveButton;
    /**
     * Shown in every state except INITIAL, including when the model is null.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    @NonNull
    private final sh.whisper.ui.WTextView rateButton;
    @NonNull
    private final sh.whisper.ui.WTextView skipButton;
    @NonNull
    private final sh.whisper.ui.WTextView submitButton;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged mCallback1;

    // dirty flag
    private  long mDirtyFlags = -1L;

    public AppRateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 10 views whose indices 0 to 9 match the casts in the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AppRateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the count of observed local fields: only the view model, registered as field 0 in
        // setViewModel. Index 2 of the array is the feedback input.
        super(bindingComponent, root, 1
            , (sh.whisper.ui.WEditText) bindings[2]
            );
        // Tags were needed only to find the views during mapping, so each is cleared; setRootTag
        // then marks the root with this binding.
        this.feedbackInput.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (sh.whisper.ui.WTextView) bindings[1];
        this.titleText.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.negativeButton = (sh.whisper.ui.WTextView) bindings[4];
        this.negativeButton.setTag(null);
        this.positiveButton = (sh.whisper.ui.WTextView) bindings[5];
        this.positiveButton.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.rateButton = (sh.whisper.ui.WTextView) bindings[7];
        this.rateButton.setTag(null);
        this.skipButton = (sh.whisper.ui.WTextView) bindings[8];
        this.skipButton.setTag(null);
        this.submitButton = (sh.whisper.ui.WTextView) bindings[9];
        this.submitButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new sh.whisper.generated.callback.OnClickListener(this, 6);
        mCallback4 = new sh.whisper.generated.callback.OnClickListener(this, 4);
        mCallback2 = new sh.whisper.generated.callback.OnClickListener(this, 2);
        mCallback5 = new sh.whisper.generated.callback.OnClickListener(this, 5);
        mCallback3 = new sh.whisper.generated.callback.OnClickListener(this, 3);
        mCallback1 = new sh.whisper.generated.callback.OnTextChanged(this, 1);
        // Marks everything dirty, so the first executeBindings both applies the state and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 passes the 0x7 mask, so every state-driven view is
                // set, and its own test also attaches the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the starting -1, means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // id of the viewModel variable
        if (2 == variableId) {
            setViewModel((sh.whisper.data.viewmodel.AppRateViewModel) variable);
        }
        else {
            // Unknown ids return false, telling the caller the variable does not belong to this
            // layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable sh.whisper.data.viewmodel.AppRateViewModel ViewModel) {
        // Registers the new model as local field 0, so its notifyPropertyChanged calls reach
        // onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 means the model object itself changed; executeBindings treats it like a state
            // change.
            mDirtyFlags |= 0x1L;
        }
        // 2 is the viewModel variable id, so observers of this binding learn the model was
        // replaced.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed; any other id returns false and asks for
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((sh.whisper.data.viewmodel.AppRateViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes the base class schedule a rebind; ids other than 0 and 1 are ignored.
     */
    private boolean onChangeViewModel(sh.whisper.data.viewmodel.AppRateViewModel ViewModel, int fieldId) {
        // 0: whole object changed, 1: state property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copied and zeroed under the lock, so a change that arrives while views are being set
        // marks fresh bits and gets its own rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so a concurrent setViewModel cannot swap the model halfway
        // through binding.
        sh.whisper.data.viewmodel.AppRateViewModel viewModel = mViewModel;
        int initialLayoutVisibility = 0;
        // 0x1, 0x2 and 0x4 each mean the state may differ from what the views show, and any of
        // them recomputes every state-derived value.
        long changedFlags = dirtyFlags & 0x7L;
        sh.whisper.data.viewmodel.AppRateViewModel.AppRateState viewModelState;
        boolean submitEnabled;
        int feedbackLayoutVisibility;
        java.lang.String submitText;
        int viewModelSubmitTextColor;

        if (changedFlags != 0) {
            if (viewModel != null) {
                // read viewModel.state
                viewModelState = viewModel.getState();
            }
            else {
                // With a null state, stateInitial and statePositive are false and submitEnabled is
                // true, so mboundView3 is hidden, mboundView6 shown, and the feedback field and
                // keyboard hidden.
                viewModelState = null;
            }
            // read state == INITIAL
            boolean stateInitial = (viewModelState) == (AppRateViewModel.AppRateState.INITIAL);
            // read state == POSITIVE
            boolean statePositive = (viewModelState) == (AppRateViewModel.AppRateState.POSITIVE);
            // read state != NEGATIVE
            submitEnabled = (viewModelState) != (AppRateViewModel.AppRateState.NEGATIVE);
            // Bits 0x8 to 0x400 only record which branch of each condition was chosen; the view
            // updates below test only the 0x7 and 0x4 masks.
            if(changedFlags != 0) {
                if(stateInitial) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(statePositive) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(submitEnabled) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            // 8 is View.GONE and 0 is View.VISIBLE, so exactly one container is visible: INITIAL
            // shows mboundView3 and hides mboundView6, and every other state does the reverse.
            feedbackLayoutVisibility = stateInitial ? 8 : 0;
            if (!stateInitial) {
                initialLayoutVisibility = 8;
            }
            submitText = this.submitButton.getResources().getString(statePositive ? R.string.sure : R.string.send_feedback);
            // Example: NEGATIVE gives submitEnabled false, so the text is grey and the button is
            // made non-clickable; typing one character moves to NEGATIVE_TEXT, which gives purple
            // and clickable.
            viewModelSubmitTextColor = getColorFromResource(this.submitButton, submitEnabled ? R.color.WPurple_v5 : R.color.WLightGrey_v5);
        }
        else {
            // Defaults only: with no state bits set, the block that would apply them is skipped.
            viewModelState = null;
            submitText = null;
            submitEnabled = false;
            viewModelSubmitTextColor = 0;
            feedbackLayoutVisibility = 0;
        }

        // Each state rebind reruns all three adapters, so setKeyboard raises or hides the keyboard
        // again even when the state stayed on the same side.
        if ((dirtyFlags & 0x7L) != 0) {
            sh.whisper.data.viewmodel.AppRateViewModel.setFeedbackTextVisibility(this.feedbackInput, viewModelState);
            sh.whisper.data.viewmodel.AppRateViewModel.setKeyboard(this.feedbackInput, viewModelState);
            sh.whisper.data.viewmodel.AppRateViewModel.setTitleText(this.titleText, viewModelState);
            this.mboundView3.setVisibility(initialLayoutVisibility);
            this.mboundView6.setVisibility(feedbackLayoutVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.submitButton, submitText);
            this.submitButton.setTextColor(viewModelSubmitTextColor);
            // The third argument sets clickability together with the listener, so in NEGATIVE taps
            // on submit never reach onSubmit.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.submitButton, mCallback6, submitEnabled);
        }
        // The listeners never change and read mViewModel when they fire, so they are attached only
        // on a full invalidation such as the one from the constructor.
        if ((dirtyFlags & 0x4L) != 0) {
            // Only onTextChanged is hooked; the before, after and inverse-binding slots are left
            // null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.feedbackInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, mCallback1, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
            this.negativeButton.setOnClickListener(mCallback2);
            this.positiveButton.setOnClickListener(mCallback3);
            this.rateButton.setOnClickListener(mCallback4);
            this.skipButton.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel1 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull1 = false;
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel2 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull2 = false;
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel3 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull3 = false;
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel4 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull4 = false;

        // 2 and 3 set NEGATIVE or POSITIVE, 4 calls closeDialog(true), 5 calls closeDialog(false),
        // and 6 submits the field text; with a null model every case does nothing.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModelJavaLangObjectNull2 = (viewModel2) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull2) {
                    // Notifies property 1, and the resulting rebind shows the feedback field and
                    // keyboard and greys out submit.
                    viewModel2.setState(AppRateViewModel.AppRateState.NEGATIVE);
                }
                break;
            }
            case 3: {
                // viewModel
                viewModelJavaLangObjectNull1 = (viewModel1) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull1) {
                    viewModel1.setState(AppRateViewModel.AppRateState.POSITIVE);
                }
                break;
            }
            case 4: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull) {
                    // true stores the rated flag after dismissing.
                    viewModel.closeDialog(true);
                }
                break;
            }
            case 5: {
                // viewModel
                viewModelJavaLangObjectNull4 = (viewModel4) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull4) {
                    // false only resets the lookback window after dismissing.
                    viewModel4.closeDialog(false);
                }
                break;
            }
            case 6: {
                // viewModel
                viewModelJavaLangObjectNull3 = (viewModel3) != (null);
                // viewModel != null
                if (viewModelJavaLangObjectNull3) {
                    // viewModel.onSubmit(feedbackInput.getText())
                    sh.whisper.ui.WEditText input = this.feedbackInput;
                    if (input != null) {
                        input.getText();
                        // Passes the field's Editable itself; onSubmit turns it into a String only
                        // in NEGATIVE_TEXT.
                        viewModel3.onSubmit(this.feedbackInput.getText());
                    }
                }
            }
        }
    }
    /**
     * Runs on every text change in the feedback field: length 1 or more sets NEGATIVE_TEXT, length
     * 0 sets NEGATIVE. For example, typing one letter makes submit purple and clickable, and
     * deleting it makes submit grey and non-clickable again. Each call notifies the model even
     * when the state is unchanged.
     */
    @Override
    public final void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // localize variables for thread safety
        // viewModel
        sh.whisper.data.viewmodel.AppRateViewModel viewModel = mViewModel;
        // viewModel != null && callbackArg_0 != null
        if (viewModel != null && callbackArg_0 != null) {
            callbackArg_0.length();
            // viewModel.setState(callbackArg_0.length() > 0 ? AppRateViewModel.AppRateState.NEGATIVE_TEXT : AppRateViewModel.AppRateState.NEGATIVE)
            if (callbackArg_0.length() > 0) {
                viewModel.setState(callbackArg_0.length() > 0 ? AppRateViewModel.AppRateState.NEGATIVE_TEXT : AppRateViewModel.AppRateState.NEGATIVE);
            }
            else {
                viewModel.setState(callbackArg_0.length() > 0 ? AppRateViewModel.AppRateState.NEGATIVE_TEXT : AppRateViewModel.AppRateState.NEGATIVE);
            }
        }
    }
}
