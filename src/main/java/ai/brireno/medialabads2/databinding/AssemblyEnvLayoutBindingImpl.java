/*
 * Binds an EnvironmentSetupViewModel onto the AssemblyEnvironmentSetupView inside a card layout.
 * setObj stores the model, raises bit 0x1 of mDirtyFlags and schedules a rebind. executeBindings
 * then takes and clears the flags. If the model changed or everything was invalidated (bit 0x2),
 * it passes the model to bindAssemblyEnvironmentSetupViewModel.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.ui.sdk.environment.AssemblyEnvironmentSetupView;
import ai.brireno.medialabads2.ui.sdk.environment.EnvironmentSetupViewKt;
import ai.brireno.medialabads2.ui.sdk.environment.EnvironmentSetupViewModel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

public class AssemblyEnvLayoutBindingImpl extends AssemblyEnvLayoutBinding  {

    @NonNull
    public final AssemblyEnvironmentSetupView mboundView1;

    /* flag mapping
        flag 0 (0x1L): Obj
        flag 1 (0x2L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;

    public AssemblyEnvLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two binding slots: slot 0 is the card root and slot 1 the setup view, with no includes
        // or id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }
    public AssemblyEnvLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        ((CardView) bindings[0]).setTag(null);
        // Kept as a field because executeBindings pushes the model into this view.
        this.mboundView1 = (AssemblyEnvironmentSetupView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the obj variable id is accepted; for any other id nothing is stored and false is
        // returned.
        if (BR.obj == variableId) {
            setObj((EnvironmentSetupViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setObj(@Nullable EnvironmentSetupViewModel Obj) {
        this.mObj = Obj;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of the obj property hear of the change now, while the view update waits for
        // the scheduled rebind.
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
            // Flags are copied and cleared under the lock, so a setObj that runs during this call
            // sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EnvironmentSetupViewModel obj = mObj;
        // Example: after setObj alone the flags are 0x1, and after invalidateAll they are 0x2.
        // Either value ANDed with 0x3 is non-zero, so the view is rebound, and a null model is
        // passed on as is.
        if ((dirtyFlags & 0x3L) != 0) {
            EnvironmentSetupViewKt.bindAssemblyEnvironmentSetupViewModel(this.mboundView1, obj);
        }
    }
}
