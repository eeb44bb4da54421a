/*
 * Concrete binding for assembly_options_layout: a CardView root wrapping one AssemblyOptionsView,
 * whose only binding hands obj to AssemblyOptionsViewKt.bindAssemblyOptionsViewModel. setObj and
 * invalidateAll set bits in mDirtyFlags and schedule a rebind. executeBindings later takes and
 * clears those bits under the object lock and calls the adapter when any bit is set.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsView;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewKt;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AssemblyOptionsLayoutBindingImpl extends AssemblyOptionsLayoutBinding {

  public final AssemblyOptionsView assemblyOptionsView;

  public AssemblyOptionsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills a two-slot array from the views' binding tags: slot 0 is the root CardView
    // and slot 1 the AssemblyOptionsView, so no id table is needed.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  public AssemblyOptionsLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    ((CardView) bindings[0]).setTag(null);
    this.assemblyOptionsView = (AssemblyOptionsView) bindings[1];
    this.assemblyOptionsView.setTag(null);
    setRootTag(root);
    // Runs after the field initializer has set mDirtyFlags to all ones and replaces that with 0x2,
    // so the first pass binds even if obj is never set.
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
    // Only BR.obj is accepted; any other id returns false so the caller knows this layout has no
    // such variable.
    if (BR.obj == variableId) {
      setObj((ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setObj(@Nullable AssemblyOptionsViewModel Obj) {
    this.mObj = Obj;
    synchronized(this) {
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
    ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel obj = mObj;
    // Mask 0x3 covers obj (0x1) and full refresh (0x2); right after construction the flags are
    // 0x2, 0x2 & 0x3 = 2, so the possibly null view model is bound.
    if ((dirtyFlags & 0x3L) != 0) {
        AssemblyOptionsViewKt.bindAssemblyOptionsViewModel(this.assemblyOptionsView, obj);
    }
  }

  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): obj
      flag 1 (0x2L): null
    flag mapping end*/
}
