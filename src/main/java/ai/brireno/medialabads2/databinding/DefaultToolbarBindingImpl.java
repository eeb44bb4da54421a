/*
 * Concrete binding for the toolbar layout: it finds the views, clears their tags, stores itself on
 * the root and schedules one rebind. The layout has no variables and no observed fields, so
 * executeBindings only clears the dirty flag. mDirtyFlags starts with every bit set and
 * invalidateAll narrows it to 0x1. hasPendingBindings reports true until executeBindings resets it
 * to zero, and every read or write of the flag happens under the object's lock.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public class DefaultToolbarBindingImpl extends DefaultToolbarBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The toolbar is found by its id and lands in slot 1 of the bindings array; slot 0 holds
        // the root AppBarLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
    }

    public DefaultToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an array of 2 slots: the root and the one view with
        // an id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    public DefaultToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, because nothing in this layout is observed for changes.
        super(bindingComponent, root, 0
            , (Toolbar) bindings[1]
            );
        ((AppBarLayout) bindings[0]).setTag(null);
        setRootTag(root);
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
