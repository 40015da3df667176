/*
 * Declares the view fields and the bindable MyBroadcastViewModel for the
 * activity_show_event_list_temp layout, plus static factories for it. The model type is the same
 * one the invited and details bindings use. inflate builds the layout through the base class, with
 * or without a parent, and bind wraps a view already inflated from it. Overloads without a
 * component use DataBindingUtil's default. setMyeventmodel is abstract, so a subclass stores the
 * model and schedules the view update.
 */
package com.example.care24.bridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CustomImageView;
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel;

public abstract class MyEventBinding extends ViewDataBinding {
  @NonNull
  public final CustomImageView bannerImage;

  @NonNull
  public final Button button2;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final TextView tvEventTime;

  @NonNull
  public final TextView tvHost;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View view;

  @Bindable
  protected MyBroadcastViewModel mMyeventmodel;

  /**
   * Stores the views the subclass located; the base class receives the local field count.
   */
  protected MyEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomImageView bannerImage, Button button2, TextView eventType, TextView tvEventTime,
      TextView tvHost, TextView tvTitle, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerImage = bannerImage;
    this.button2 = button2;
    this.eventType = eventType;
    this.tvEventTime = tvEventTime;
    this.tvHost = tvHost;
    this.tvTitle = tvTitle;
    this.view = view;
  }

  public abstract void setMyeventmodel(@Nullable MyBroadcastViewModel eventViewModel);

  @Nullable
  public MyBroadcastViewModel getMyeventmodel() {
    return mMyeventmodel;
  }

  @NonNull
  public static MyEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MyEventBinding>inflateInternal(inflater, R.layout.activity_show_event_list_temp, root, attachToRoot, component);
  }

  @NonNull
  public static MyEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<MyEventBinding>inflateInternal(inflater, R.layout.activity_show_event_list_temp, null, false, component);
  }

  public static MyEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyEventBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up this layout's binding on an existing view and casts it to MyEventBinding.
    return (MyEventBinding)bind(component, view, R.layout.activity_show_event_list_temp);
  }
}
