/*
 * Concrete binding for controller_events_view that shows the string in obj.events, a LiveData, in
 * tvDesc. Three dirty bits drive it: 0x1 when the observed LiveData changes, 0x2 when obj is
 * replaced and 0x4 for a full refresh. executeBindings reads obj.getEvents() and registers that
 * LiveData as observed local field 0, so later changes return through onFieldChange. It then sets
 * tvDesc to the LiveData's current value, or to null when obj or the LiveData is null.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

public class ControllerEventsViewBindingImpl extends ControllerEventsViewBinding {

  /**
   * Only title (slot 2) and the spinner (slot 3) are found by id; tvDesc is found by its binding
   * tag and lands in slot 1.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.controller_spinners, 3);
  }

  public ControllerEventsViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  public ControllerEventsViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field is reserved, for the observed obj.events LiveData.
    super(bindingComponent, root, 1
        , (Spinner) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    ((ConstraintLayout) bindings[0]).setTag(null);
    this.tvDesc.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 sits above both variable bits, so a full refresh is distinguishable from an obj or
        // events change.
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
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
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.obj);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Field 0 is the only one, registered in executeBindings.
    switch (localFieldId) {
      case 0 :
        return onChangeObjEvents((LiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeObjEvents(LiveData<java.lang.String> ObjEvents, int fieldId) {
    // Returning true on a whole-value change lets the base class request a rebind; any other field
    // id is ignored.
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
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String objEvents = null;
    LiveData<java.lang.String> objEvents1 = null;
    ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel obj = mObj;

    // Any of the three bits forces a re-read; e.g. a new events value sets only 0x1, 0x1 & 0x7 =
    // 1, so the text refreshes without obj changing.
    if ((dirtyFlags & 0x7L) != 0) {
                if (obj != null) {
                    // read obj.events
                    objEvents1 = obj.getEvents();
                }
        // Runs even when objEvents1 is null, which removes the observer from any LiveData
        // registered before. The LiveData is only observed once a lifecycle owner is set on the
        // binding.
        updateLiveDataRegistration(0, objEvents1);

                if (objEvents1 != null) {
                    // read obj.events.getValue()
                    objEvents = objEvents1.getValue();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // Null text, when there is no model or no value, leaves tvDesc empty.
        TextViewBindingAdapter.setText(this.tvDesc, objEvents);
    }
  }

  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): obj.events
      flag 1 (0x2L): obj
      flag 2 (0x4L): null
    flag mapping end*/
}
