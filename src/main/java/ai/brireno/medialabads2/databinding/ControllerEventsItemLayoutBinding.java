/*
 * Declares the binding for the controller_events_item_layout layout, exposing one bindable
 * MLEventsViewModel variable obj. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or the library bind with that layout id. The returned subclass
 * stores obj and passes it on to the layout's events view.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerEventsItemLayoutBinding extends ViewDataBinding {
  public ControllerEventsItemLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Null until setObj runs; only the subclass writes it and getObj returns it unchanged.
   */
  @Bindable
  protected MLEventsViewModel mObj;

  public abstract void setObj(@Nullable MLEventsViewModel obj);

  @Nullable
  public MLEventsViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static ControllerEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component registered through DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ControllerEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must add the returned root view to a hierarchy.
    return ViewDataBinding.<ControllerEventsItemLayoutBinding>inflateInternal(inflater, R.layout.controller_events_item_layout, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ControllerEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ControllerEventsItemLayoutBinding>inflateInternal(inflater, R.layout.controller_events_item_layout, root, attachToRoot, component);
  }

  public static ControllerEventsItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerEventsItemLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view was inflated from controller_events_item_layout.
    return (ControllerEventsItemLayoutBinding)bind(component, view, R.layout.controller_events_item_layout);
  }
}
