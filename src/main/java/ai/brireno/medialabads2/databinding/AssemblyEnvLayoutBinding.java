/*
 * Holds an EnvironmentSetupViewModel for the assembly_env_layout layout and gives static ways to
 * inflate that layout or bind to an inflated view. The model is kept in mObj, read back by getObj
 * and set through setObj, which the subclass implements. inflate and bind go through the data
 * binding library with this layout id, using the default component unless one is passed.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.environment.EnvironmentSetupViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class AssemblyEnvLayoutBinding extends ViewDataBinding {
  /**
   * Implementations decide how a new model marks the binding dirty; null is allowed.
   */
  public abstract void setObj(@Nullable EnvironmentSetupViewModel obj);

  @Nullable
  public EnvironmentSetupViewModel getObj() {
    return mObj;
  }

  @Bindable
  protected EnvironmentSetupViewModel mObj;

  public AssemblyEnvLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AssemblyEnvLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AssemblyEnvLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssemblyEnvLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssemblyEnvLayoutBinding>inflateInternal(inflater, R.layout.assembly_env_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AssemblyEnvLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller adds the root view itself.
    return ViewDataBinding.<AssemblyEnvLayoutBinding>inflateInternal(inflater, R.layout.assembly_env_layout, null, false, component);
  }

  public static AssemblyEnvLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssemblyEnvLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (AssemblyEnvLayoutBinding)bind(component, view, R.layout.assembly_env_layout);
  }
}
