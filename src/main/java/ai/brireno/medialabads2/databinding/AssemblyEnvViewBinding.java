/*
 * Exposes the four views of the assembly_env_view layout (a title, a spinner, a path text field
 * and an apply button) and holds an EnvironmentSetupViewModel in mObj. The subclass implements
 * setObj, and getObj returns whatever was last stored, possibly null. Static inflate and bind
 * methods reach the data binding library with this layout id, using the default component when
 * none is passed.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.environment.EnvironmentSetupViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class AssemblyEnvViewBinding extends ViewDataBinding {
  /**
   * These view fields are final and set once by the constructor from the views found in the
   * inflated layout.
   */
  @NonNull
  public final Button applyButton;

  @NonNull
  public final Spinner envSpinners;

  @NonNull
  public final TextView environmentTitle;

  /**
   * Editable text field; this class does not connect its content to mObj.
   */
  @NonNull
  public final EditText pathView;

  public AssemblyEnvViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button applyButton, Spinner envSpinners, TextView environmentTitle, EditText pathView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyButton = applyButton;
    this.envSpinners = envSpinners;
    this.environmentTitle = environmentTitle;
    this.pathView = pathView;
  }

  /**
   * Replaces the held model; implementations decide whether views are refreshed.
   */
  public abstract void setObj(@Nullable EnvironmentSetupViewModel obj);

  @Nullable
  public EnvironmentSetupViewModel getObj() {
    return mObj;
  }

  @Bindable
  protected EnvironmentSetupViewModel mObj;

  @NonNull
  public static AssemblyEnvViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AssemblyEnvViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssemblyEnvViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into the given parent, adding the root to it only when attachToRoot is true.
    return ViewDataBinding.<AssemblyEnvViewBinding>inflateInternal(inflater, R.layout.assembly_env_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AssemblyEnvViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AssemblyEnvViewBinding>inflateInternal(inflater, R.layout.assembly_env_view, null, false, component);
  }

  public static AssemblyEnvViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssemblyEnvViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view that is the root of an assembly_env_view layout.
    return (AssemblyEnvViewBinding)bind(component, view, R.layout.assembly_env_view);
  }
}
