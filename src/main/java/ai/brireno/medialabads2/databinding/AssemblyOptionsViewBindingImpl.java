/*
 * Concrete binding for assembly_options_view, whose views carry no binding expressions. A static
 * table maps fourteen view ids to slots 1 to 14 of the array that mapBindings fills, with slot 0
 * holding the root ConstraintLayout. The constructor passes those slots to the superclass fields.
 * setObj only stores the view model and executeBindings only clears mDirtyFlags, so obj reaches no
 * view here and the widgets are driven through the exposed fields.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.BR;
import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel;
import ai.brireno.medialabads2.ui.sdk.options.MLTestHeaderEditText;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButtonToggleGroup;

public class AssemblyOptionsViewBindingImpl extends AssemblyOptionsViewBinding {

  /**
   * The key is a view's resource id and the value its slot in the bindings array; mapBindings uses
   * the table to place views found by id.
   */
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.layout_controls_1, 2);
    sViewsWithIds.put(R.id.edit_text_header, 3);
    sViewsWithIds.put(R.id.edit_text_cohort, 4);
    sViewsWithIds.put(R.id.button_uid, 5);
    sViewsWithIds.put(R.id.layout_controls_2, 6);
    sViewsWithIds.put(R.id.btnResetCmp, 7);
    sViewsWithIds.put(R.id.dynamicOptions, 8);
    sViewsWithIds.put(R.id.toggle_fcap, 9);
    sViewsWithIds.put(R.id.button_amazon, 10);
    sViewsWithIds.put(R.id.toggle_logging, 11);
    sViewsWithIds.put(R.id.dynamicAdOptions, 12);
    sViewsWithIds.put(R.id.btnProgress, 13);
    sViewsWithIds.put(R.id.btnDevMode, 14);
  }

  public AssemblyOptionsViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 15 covers the root plus the fourteen id-mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
  }

  public AssemblyOptionsViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are reordered to match the superclass parameters: slot 14 (btnDevMode) goes first and
    // slot 1 (title) twelfth. A new view therefore needs a table entry and the matching position
    // here.
    super(bindingComponent, root, 0
        , (Button) bindings[14]
        , (Button) bindings[13]
        , (Button) bindings[7]
        , (Button) bindings[10]
        , (Button) bindings[5]
        , (MaterialButtonToggleGroup) bindings[12]
        , (MaterialButtonToggleGroup) bindings[8]
        , (EditText) bindings[4]
        , (MLTestHeaderEditText) bindings[3]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[6]
        , (TextView) bindings[1]
        , (Button) bindings[9]
        , (Button) bindings[11]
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
        // Stays true from construction until the scheduled rebind runs executeBindings.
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
      setObj((ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setObj(@Nullable AssemblyOptionsViewModel Obj) {
    // No dirty bit, notification or rebind follows, so getObj sees the new value but nothing else
    // reacts.
    this.mObj = Obj;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // Clears every pending flag; with no bound expression there is nothing to evaluate.
        mDirtyFlags = 0;
    }
  }

  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): obj
      flag 1 (0x2L): null
    flag mapping end*/
}
