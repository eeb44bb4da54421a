/*
 * Declares the binding for the app_rate layout: it exposes the feedback input view and the bound
 * AppRateViewModel, and leaves setViewModel and the view wiring to a subclass. Every inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or bind with R.layout.app_rate, using the
 * default binding component when none is given.
 */
package sh.whisper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import sh.whisper.R;
import sh.whisper.data.viewmodel.AppRateViewModel;
import sh.whisper.ui.WEditText;

public abstract class AppRateBinding extends ViewDataBinding {
    @NonNull
    public final WEditText feedbackInput;

    /**
     * Written by the subclass in setViewModel; getViewModel returns null until a model is set.
     */
    @Bindable
    protected AppRateViewModel mViewModel;

    /**
     * _localFieldCount is the number of observables the subclass watches, and feedbackInput is the
     * view already found in the inflated layout.
     */
    protected AppRateBinding(Object _bindingComponent, View _root, int _localFieldCount,
          WEditText feedbackInput) {
        super(_bindingComponent, _root, _localFieldCount);
        this.feedbackInput = feedbackInput;
    }

    public abstract void setViewModel(@Nullable AppRateViewModel viewModel);

    @Nullable
    public AppRateViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static AppRateBinding inflate(@NonNull LayoutInflater inflater) {
        return AppRateBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AppRateBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup root, boolean attachToRoot) {
        return AppRateBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AppRateBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the layout is added to root; with false, root only supplies
        // layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.app_rate, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static AppRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the result is detached and has no parent layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.app_rate, null, false, component);
    }

    public static AppRateBinding bind(@NonNull View view) {
        return AppRateBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AppRateBinding bind(@NonNull View view, @Nullable Object component) {
        // bind looks up the binding for view under the app_rate layout id, and the cast assumes
        // that layout's binding type.
        return (AppRateBinding)bind(component, view, R.layout.app_rate);
    }
}
