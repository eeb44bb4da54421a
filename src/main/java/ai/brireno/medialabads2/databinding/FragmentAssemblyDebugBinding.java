/*
 * Gives typed access to the RecyclerView in the fragment_assembly_debug layout, and offers static
 * factories to inflate that layout or bind a view already inflated from it. Calls without a
 * binding component fall through to the deprecated overloads with DataBindingUtil's default
 * component. Those overloads hand R.layout.fragment_assembly_debug to ViewDataBinding's bind or
 * inflateInternal and cast the result. mainRecycler is supplied once by the subclass constructor
 * and is final, so callers can keep the reference after binding.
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
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentAssemblyDebugBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView mainRecycler;

  /**
   * The subclass locates the RecyclerView before calling this, so mainRecycler is set before any
   * factory returns.
   */
  public FragmentAssemblyDebugBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView mainRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainRecycler = mainRecycler;
  }

  public static FragmentAssemblyDebugBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAssemblyDebugBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binding a view from a different layout would not give back this type, so the cast depends on
    // the view really coming from fragment_assembly_debug.
    return (FragmentAssemblyDebugBinding)bind(bindingComponent, view, R.layout.fragment_assembly_debug);
  }

  @Deprecated
  @NonNull
  public static FragmentAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot decides whether the inflated view is added to root or only uses root for its
    // layout parameters.
    return (FragmentAssemblyDebugBinding)inflateInternal(inflater, R.layout.fragment_assembly_debug, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAssemblyDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Uses a null parent and attachToRoot false, so the caller places the returned root view.
    return (FragmentAssemblyDebugBinding)inflateInternal(inflater, R.layout.fragment_assembly_debug, null, false, bindingComponent);
  }
}
