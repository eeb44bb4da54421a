/*
 * Gives typed access to the Toolbar in the default_toolbar layout, and offers static factories
 * that either inflate that layout or attach to a view that is already inflated. The overloads
 * without a binding component pass DataBindingUtil's default component on to the deprecated
 * overloads. Those call ViewDataBinding's bind or inflateInternal with R.layout.default_toolbar
 * and cast the result to this type. The toolbar field is final and is set once, from the subclass
 * constructor.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DefaultToolbarBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * Receives the Toolbar the subclass has already located, and passes the count of observed local
   * fields on to the base class.
   */
  public DefaultToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  public static DefaultToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DefaultToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DefaultToolbarBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast holds because the binding created for R.layout.default_toolbar is a subclass of
    // this type.
    return (DefaultToolbarBinding)bind(bindingComponent, view, R.layout.default_toolbar);
  }

  @Deprecated
  @NonNull
  public static DefaultToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (DefaultToolbarBinding)inflateInternal(inflater, R.layout.default_toolbar, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static DefaultToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DefaultToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return (DefaultToolbarBinding)inflateInternal(inflater, R.layout.default_toolbar, null, false, bindingComponent);
  }
}
