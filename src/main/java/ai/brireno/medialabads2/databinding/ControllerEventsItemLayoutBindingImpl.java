/*
 * Concrete binding for controller_events_item_layout: a CardView root around one
 * AssemblyEventsView, whose only binding passes obj to AssemblyEventsViewKt.bindMLEventsViewModel.
 * setObj sets bit 0x1 and invalidateAll sets bit 0x2, and each is followed by a rebind request.
 * executeBindings takes and clears the bits under the object lock and calls the adapter when any
 * bit is set.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.ui.sdk.logs.AssemblyEventsView;
import ai.brireno.medialabads2.ui.sdk.logs.AssemblyEventsViewKt;
import ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ControllerEventsItemLayoutBindingImpl extends ControllerEventsItemLayoutBinding {

  public final AssemblyEventsView assemblyEventsView;

  public ControllerEventsItemLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots are filled from binding tags: 0 is the CardView root and 1 is the
    // AssemblyEventsView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  public ControllerEventsItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    ((CardView) bindings[0]).setTag(null);
    this.assemblyEventsView = (AssemblyEventsView) bindings[1];
    this.assemblyEventsView.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial flags with 0x2, so the first pass binds the view even when obj
    // stays null.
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
    // Only BR.obj is accepted; any other id returns false so the caller knows this layout lacks
    // it.
    if (BR.obj == variableId) {
      setObj((ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setObj(@Nullable MLEventsViewModel Obj) {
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
    ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel obj = mObj;
    // Mask 0x3 joins obj (0x1) and full refresh (0x2); e.g. after setObj the flags hold 0x1, 0x1 &
    // 0x3 = 1, and the adapter runs with the new model.
    if ((dirtyFlags & 0x3L) != 0) {
        AssemblyEventsViewKt.bindMLEventsViewModel(this.assemblyEventsView, obj);
    }
  }

  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): obj
      flag 1 (0x2L): null
    flag mapping end*/
}
