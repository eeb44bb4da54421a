/*
 * Declares the binding for the assembly_options_layout layout, which exposes a single bindable
 * variable obj of type AssemblyOptionsViewModel. Callers get an instance from one of the static
 * inflate or bind overloads. Each overload ends in ViewDataBinding.inflateInternal or the library
 * bind with that layout id. The returned subclass stores obj and pushes it into the layout's view.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class AssemblyOptionsLayoutBinding extends ViewDataBinding {
  public AssemblyOptionsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Written only by the subclass's setObj and returned as is by getObj, so it is null until a view
   * model is set.
   */
  @Bindable
  protected AssemblyOptionsViewModel mObj;

  public abstract void setObj(@Nullable AssemblyOptionsViewModel obj);

  @Nullable
  public AssemblyOptionsViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static AssemblyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the component registered through DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AssemblyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AssemblyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy.
    return ViewDataBinding.<AssemblyOptionsLayoutBinding>inflateInternal(inflater, R.layout.assembly_options_layout, null, false, component);
  }

  @Deprecated
  @NonNull
  public static AssemblyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AssemblyOptionsLayoutBinding>inflateInternal(inflater, R.layout.assembly_options_layout, root, attachToRoot, component);
  }

  public static AssemblyOptionsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssemblyOptionsLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from assembly_options_layout.
    return (AssemblyOptionsLayoutBinding)bind(component, view, R.layout.assembly_options_layout);
  }
}
