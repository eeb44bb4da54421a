/*
 * Declares the binding for the controller_events_view layout, holding its spinner, title and
 * description TextView as final fields along with a bindable MLEventsViewModel variable obj. The
 * subclass finds the three views and passes them to the constructor. All static inflate and bind
 * overloads end in ViewDataBinding.inflateInternal or the library bind with this layout id.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.logs.MLEventsViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerEventsViewBinding extends ViewDataBinding {
  @NonNull
  public final Spinner controllerSpinners;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvDesc;

  /**
   * The subclass must pass the views in this order: spinner, title, then description.
   */
  public ControllerEventsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Spinner controllerSpinners, TextView title, TextView tvDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controllerSpinners = controllerSpinners;
    this.title = title;
    this.tvDesc = tvDesc;
  }

  /**
   * Null until setObj runs; the subclass writes it and reads obj.events from it when binding.
   */
  @Bindable
  protected MLEventsViewModel mObj;

  public abstract void setObj(@Nullable MLEventsViewModel obj);

  @Nullable
  public MLEventsViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static ControllerEventsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the component registered through DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ControllerEventsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ControllerEventsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller adds the returned root view to a hierarchy itself.
    return ViewDataBinding.<ControllerEventsViewBinding>inflateInternal(inflater, R.layout.controller_events_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ControllerEventsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ControllerEventsViewBinding>inflateInternal(inflater, R.layout.controller_events_view, root, attachToRoot, component);
  }

  public static ControllerEventsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ControllerEventsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from controller_events_view.
    return (ControllerEventsViewBinding)bind(component, view, R.layout.controller_events_view);
  }
}
