/*
 * Concrete binding for the fragment layout that holds the RecyclerView: the constructor maps the
 * views, tags the root and requests a first bind. No variables or observed fields exist, so
 * executeBindings only clears the dirty flag. The flag starts with every bit set and invalidateAll
 * sets it to 0x1, and hasPendingBindings reports true until it returns to zero. Every access to
 * the flag happens under the object's lock.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentAssemblyDebugBindingImpl extends FragmentAssemblyDebugBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The RecyclerView is found by its id and stored in slot 1; slot 0 is the root
        // ConstraintLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_recycler, 1);
    }

    public FragmentAssemblyDebugBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 2 slots, one for the root and one for the RecyclerView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    public FragmentAssemblyDebugBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the flag so the first frame runs executeBindings, which here only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
