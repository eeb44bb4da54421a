/*
 * Exposes the views of the activity_assembly_debug layout, a drawer layout and an included toolbar
 * binding. It also offers static ways to inflate that layout or attach to an already inflated
 * view. Every inflate overload ends in inflateInternal with this layout id, and the overloads
 * without a component argument pass the default data binding component.
 */
package ai.brireno.medialabads2.databinding;

import ai.brireno.medialabads2.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class ActivityAssemblyDebugBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Binding object of the included toolbar layout rather than a plain view; it keeps its own
   * pending state.
   */
  @NonNull
  public final DefaultToolbarBinding toolbarContainer;

  public ActivityAssemblyDebugBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, DefaultToolbarBinding toolbarContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.toolbarContainer = toolbarContainer;
  }

  @NonNull
  public static ActivityAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAssemblyDebugBinding>inflateInternal(inflater, R.layout.activity_assembly_debug, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the inflated root is returned detached for the caller
    // to place.
    return ViewDataBinding.<ActivityAssemblyDebugBinding>inflateInternal(inflater, R.layout.activity_assembly_debug, null, false, component);
  }

  public static ActivityAssemblyDebugBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssemblyDebugBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that the data binding library returns for this layout id. The view passed
    // in is expected to be the root of an activity_assembly_debug layout.
    return (ActivityAssemblyDebugBinding)bind(component, view, R.layout.activity_assembly_debug);
  }
}
