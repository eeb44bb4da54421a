/*
 * Abstract data-binding class for the selmemex_events_item_layout resource, exposing typed
 * references to the email and phone edit fields, the title and description texts, and the two
 * update buttons. The static inflate and bind methods resolve that layout through ViewDataBinding
 * and fall back to DataBindingUtil's default component when none is given. The concrete
 * SelmemexEventsItemLayoutBindingImpl supplies setObj and the actual view updates.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.lr.SelmeMexEventsViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the selmemex_events_item_layout resource; the six view fields are fixed at
 * construction and the bound SelmeMexEventsViewModel lives in mObj.
 */
public abstract class SelmemexEventsItemLayoutBinding extends ViewDataBinding {
  @NonNull
  public final EditText emailField;

  @NonNull
  public final EditText phoneField;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final Button updateEmail;

  @NonNull
  public final Button updatePhone;

  @Bindable
  public SelmeMexEventsViewModel mObj;

  /**
   * _localFieldCount tells the base class how many observable slots to track; the Impl passes 1,
   * for the view model's events LiveData.
   */
  public SelmemexEventsItemLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText emailField, EditText phoneField, TextView title,
      TextView tvDesc, Button updateEmail, Button updatePhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailField = emailField;
    this.phoneField = phoneField;
    this.title = title;
    this.tvDesc = tvDesc;
    this.updateEmail = updateEmail;
    this.updatePhone = updatePhone;
  }

  /**
   * The implementation stores the view model, marks it dirty and schedules a rebind, so the views
   * do not change until bindings execute.
   */
  public abstract void setObj(@Nullable SelmeMexEventsViewModel obj);

  @Nullable
  public SelmeMexEventsViewModel getObj() {
    return mObj;
  }

  @NonNull
  public static SelmemexEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Each overload without a component delegates to its deprecated counterpart, passing
    // DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelmemexEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the returned root is detached and
    // gets no layout params from a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelmemexEventsItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SelmemexEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelmemexEventsItemLayoutBinding>inflateInternal(inflater, R.layout.selmemex_events_item_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SelmemexEventsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SelmemexEventsItemLayoutBinding>inflateInternal(inflater, R.layout.selmemex_events_item_layout, null, false, component);
  }

  @Deprecated
  public static SelmemexEventsItemLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from selmemex_events_item_layout, the
    // layout id passed to the lookup.
    return (SelmemexEventsItemLayoutBinding)bind(component, view, R.layout.selmemex_events_item_layout);
  }
}
