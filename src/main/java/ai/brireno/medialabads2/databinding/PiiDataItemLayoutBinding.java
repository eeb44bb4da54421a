/*
 * Gives typed access to a card's email and phone EditTexts, its title and its two update buttons,
 * plus a bindable PiiDataViewModel held in mObj. The static factories inflate pii_data_item_layout
 * or bind an existing view from it. They route through DataBindingUtil's default component into
 * ViewDataBinding's bind or inflateInternal and cast the result. setObj is left to the subclass,
 * which stores the model and schedules a rebind; getObj returns whatever was last set, which may
 * be null.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel;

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

public abstract class PiiDataItemLayoutBinding extends ViewDataBinding {
  @NonNull
  public final EditText emailField;

  @NonNull
  public final EditText phoneField;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button updateEmail;

  @NonNull
  public final Button updatePhone;

  @Bindable
  protected PiiDataViewModel mObj;

  /**
   * The five views are passed in already cast by the subclass. The local field count tells the
   * base class how many observed values it tracks.
   */
  public PiiDataItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText emailField, EditText phoneField, TextView title, Button updateEmail,
      Button updatePhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailField = emailField;
    this.phoneField = phoneField;
    this.title = title;
    this.updateEmail = updateEmail;
    this.updatePhone = updatePhone;
  }

  public static PiiDataItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PiiDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PiiDataItemLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (PiiDataItemLayoutBinding)bind(bindingComponent, view, R.layout.pii_data_item_layout);
  }

  @Deprecated
  @NonNull
  public static PiiDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast relies on the layout id producing the subclass of this type.
    return (PiiDataItemLayoutBinding)inflateInternal(inflater, R.layout.pii_data_item_layout, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static PiiDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PiiDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (PiiDataItemLayoutBinding)inflateInternal(inflater, R.layout.pii_data_item_layout, null, false, bindingComponent);
  }

  /**
   * The subclass stores the model, marks it dirty and requests a rebind. A null model is allowed,
   * and the next bind then sets both fields' text from null values.
   */
  public abstract void setObj(@Nullable PiiDataViewModel obj);

  @Nullable
  public PiiDataViewModel getObj() {
    // Returns the stored reference without a null check, so callers must handle null before setObj
    // has run.
    return mObj;
  }
}
