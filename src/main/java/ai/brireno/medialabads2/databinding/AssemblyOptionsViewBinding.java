/*
 * Declares the binding for the assembly_options_view layout, which holds final references to
 * fourteen of its views and a bindable AssemblyOptionsViewModel variable obj. The fourteen are
 * seven buttons, two MaterialButtonToggleGroups, two text inputs, two LinearLayouts and a title.
 * The subclass looks every view up once and passes it to the constructor, so callers reach the
 * widgets through these fields. All static inflate and bind overloads lead to
 * ViewDataBinding.inflateInternal or the library bind with this layout id.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel;
import ai.brireno.medialabads2.ui.sdk.options.MLTestHeaderEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButtonToggleGroup;

public abstract class AssemblyOptionsViewBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDevMode;

  @NonNull
  public final Button btnProgress;

  @NonNull
  public final Button btnResetCmp;

  @NonNull
  public final Button buttonAmazon;

  @NonNull
  public final Button buttonUid;

  @NonNull
  public final MaterialButtonToggleGroup dynamicAdOptions;

  @NonNull
  public final MaterialButtonToggleGroup dynamicOptions;

  @NonNull
  public final EditText editTextCohort;

  /**
   * Typed as MLTestHeaderEditText, so callers reach that class's own members without a cast.
   */
  @NonNull
  public final MLTestHeaderEditText editTextHeader;

  @NonNull
  public final LinearLayout layoutControls1;

  @NonNull
  public final LinearLayout layoutControls2;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button toggleFcap;

  @NonNull
  public final Button toggleLogging;

  /**
   * Views arrive in alphabetical order of field name, not layout order. The subclass must keep
   * each view in its exact position, since the seven Button parameters share a type and a swap
   * would still compile.
   */
  public AssemblyOptionsViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDevMode, Button btnProgress, Button btnResetCmp,
      Button buttonAmazon, Button buttonUid, MaterialButtonToggleGroup dynamicAdOptions,
      MaterialButtonToggleGroup dynamicOptions, EditText editTextCohort,
      MLTestHeaderEditText editTextHeader, LinearLayout layoutControls1,
      LinearLayout layoutControls2, TextView title, Button toggleFcap, Button toggleLogging) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDevMode = btnDevMode;
    this.btnProgress = btnProgress;
    this.btnResetCmp = btnResetCmp;
    this.buttonAmazon = buttonAmazon;
    this.buttonUid = buttonUid;
    this.dynamicAdOptions = dynamicAdOptions;
    this.dynamicOptions = dynamicOptions;
    this.editTextCohort = editTextCohort;
    this.editTextHeader = editTextHeader;
    this.layoutControls1 = layoutControls1;
    this.layoutControls2 = layoutControls2;
    this.title = title;
    this.toggleFcap = toggleFcap;
    this.toggleLogging = toggleLogging;
  }

  /**
   * Stays null until setObj runs; the subclass only stores into it and getObj returns it
   * unchanged.
   */
  @Bindable
  protected AssemblyOptionsViewModel mObj;

  public abstract void setObj(@Nullable AssemblyOptionsViewModel obj);

  @Nullable
  public AssemblyOptionsViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static AssemblyOptionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component registered through DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AssemblyOptionsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssemblyOptionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, leaving it to the caller to add the root view
    // to a hierarchy.
    return ViewDataBinding.<AssemblyOptionsViewBinding>inflateInternal(inflater, R.layout.assembly_options_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static AssemblyOptionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssemblyOptionsViewBinding>inflateInternal(inflater, R.layout.assembly_options_view, root, attachToRoot, component);
  }

  public static AssemblyOptionsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssemblyOptionsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from assembly_options_view.
    return (AssemblyOptionsViewBinding)bind(component, view, R.layout.assembly_options_view);
  }
}
