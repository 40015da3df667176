/*
 * Declares the view fields and the bindable MyBroadcastViewModel for the invited_event_single_view
 * layout, plus static ways to get an instance. The inflate overloads inflate that layout through
 * the base class, and bind wraps a view already inflated from it. Overloads without a component
 * argument pass DataBindingUtil's default component. setMyeventmodel is abstract, so a subclass
 * decides how a new model reaches the views.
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

public abstract class InvitedEventBinding extends ViewDataBinding {
  @NonNull
  public final CustomImageView bannerImage;

  @NonNull
  public final Button button2;

  @NonNull
  public final TextView eventHost;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final TextView tvEventTime;

  @NonNull
  public final View view;

  @Bindable
  protected MyBroadcastViewModel mMyeventmodel;

  /**
   * Stores the views found by the subclass; _localFieldCount tells the base class how many
   * observable fields to track.
   */
  protected InvitedEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomImageView bannerImage, Button button2, TextView eventHost, TextView eventName,
      TextView eventType, TextView tvEventTime, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerImage = bannerImage;
    this.button2 = button2;
    this.eventHost = eventHost;
    this.eventName = eventName;
    this.eventType = eventType;
    this.tvEventTime = tvEventTime;
    this.view = view;
  }

  public abstract void setMyeventmodel(@Nullable MyBroadcastViewModel myeventmodel);

  @Nullable
  public MyBroadcastViewModel getMyeventmodel() {
    return mMyeventmodel;
  }

  @NonNull
  public static InvitedEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InvitedEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InvitedEventBinding>inflateInternal(inflater, R.layout.invited_event_single_view, root, attachToRoot, component);
  }

  @NonNull
  public static InvitedEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InvitedEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InvitedEventBinding>inflateInternal(inflater, R.layout.invited_event_single_view, null, false, component);
  }

  public static InvitedEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InvitedEventBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks the base class for this layout's binding on an already inflated view and casts the
    // result to this type.
    return (InvitedEventBinding)bind(component, view, R.layout.invited_event_single_view);
  }
}
