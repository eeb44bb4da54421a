/*
 * Connects the assembly_env_view layout's views, which are found by id rather than by binding
 * tags, and holds a model that no view reads. mDirtyFlags starts with all bits set, and
 * invalidateAll sets it to 0x2. executeBindings only clears it, so a binding pass does no view
 * work.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.environment.EnvironmentSetupViewModel;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class AssemblyEnvViewBindingImpl extends AssemblyEnvViewBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is left to the root
        // constraint layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.environment_title, 1);
        sViewsWithIds.put(R.id.env_spinners, 2);
        sViewsWithIds.put(R.id.path_view, 3);
        sViewsWithIds.put(R.id.apply_button, 4);
    }

    public long mDirtyFlags = -1L;

    public AssemblyEnvViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    public AssemblyEnvViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing here is observed. The slots are cast in the order the
        // parent constructor expects: button from slot 4, spinner 2, title 1, path 3.
        super(bindingComponent, root, 0
            , (Button) bindings[4]
            , (Spinner) bindings[2]
            , (TextView) bindings[1]
            , (EditText) bindings[3]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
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
        if (BR.obj == variableId) {
            setObj((EnvironmentSetupViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the model; it sets no dirty bit and requests no rebind.
     */
    @Override
    public void setObj(@Nullable EnvironmentSetupViewModel Obj) {
        this.mObj = Obj;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flags so hasPendingBindings reports false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
