/*
 * Gives typed access to the title of a card in third_party_options_layout, and holds a bindable
 * AppLovinOptionsEventsViewModel in mObj. The static factories inflate the layout or bind an
 * existing view from it. They use DataBindingUtil's default component and cast what
 * ViewDataBinding's bind or inflateInternal returns. setObj is implemented by the subclass, which
 * stores the model and requests a rebind. getObj returns the last stored model, or null before any
 * is set.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;
import ai.brireno.medialabads2.ui.sdk.options.applovin.AppLovinOptionsEventsViewModel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ThirdPartyOptionsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  /**
   * Read by the subclass when its button is clicked, so the value stored here at that moment
   * decides which model is called.
   */
  @Bindable
  protected AppLovinOptionsEventsViewModel mObj;

  /**
   * Only the title is exposed here; the subclass keeps the button itself.
   */
  public ThirdPartyOptionsLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  public static ThirdPartyOptionsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ThirdPartyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ThirdPartyOptionsLayoutBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast depends on the view having been inflated from third_party_options_layout.
    return (ThirdPartyOptionsLayoutBinding)bind(bindingComponent, view, R.layout.third_party_options_layout);
  }

  @Deprecated
  @NonNull
  public static ThirdPartyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ThirdPartyOptionsLayoutBinding)inflateInternal(inflater, R.layout.third_party_options_layout, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ThirdPartyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThirdPartyOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, leaving placement of the root view to the
    // caller.
    return (ThirdPartyOptionsLayoutBinding)inflateInternal(inflater, R.layout.third_party_options_layout, null, false, bindingComponent);
  }

  /**
   * May be given null, which makes later clicks do nothing.
   */
  public abstract void setObj(@Nullable AppLovinOptionsEventsViewModel obj);

  @Nullable
  public AppLovinOptionsEventsViewModel getObj() {
    // Returns null until setObj has been called.
    return mObj;
  }
}
