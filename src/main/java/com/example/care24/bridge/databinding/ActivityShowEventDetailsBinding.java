/*
 * Holds typed references to the views of the activity_show_event_details layout and one bindable
 * MyBroadcastViewModel, and offers static factories that build it. The inflate overloads inflate
 * that layout and return the binding, while the bind overloads wrap a view already inflated from
 * it. The overloads without a component argument pass DataBindingUtil's default component. The
 * view model is stored in mMydetailsbind and read back through getMydetailsbind. It is written
 * only through the abstract setter, whose implementation in a subclass also schedules the views to
 * refresh.
 */
package com.example.care24.bridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel;

public abstract class ActivityShowEventDetailsBinding extends ViewDataBinding {
  /**
   * The view fields are final and set once in the constructor, so each one points at the same view
   * instance for the whole life of the binding.
   */
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView bannerImg;

  @NonNull
  public final Button btnInvite;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final ImageView imgCalendar;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final Button payNowBtn;

  @NonNull
  public final Button speakerCount;

  @NonNull
  public final Button subscriberCount;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final Button tvCredits;

  @NonNull
  public final Button tvDate;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final Button tvDuration;

  @NonNull
  public final TextView tvHostName;

  @NonNull
  public final TextView tvPaymentType;

  @NonNull
  public final Button tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final Button unSubscribeBtn;

  /**
   * Holds whatever value was last passed to setMydetailsbind, including null, as the getter's
   * annotation allows.
   */
  @Bindable
  protected MyBroadcastViewModel mMydetailsbind;

  /**
   * Receives views already located in the inflated hierarchy and only stores them.
   * _localFieldCount goes to the parent, which sizes its tracking of observable fields from it.
   */
  protected ActivityShowEventDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backBtn, ImageView bannerImg, Button btnInvite, ConstraintLayout constraintLayout,
      ConstraintLayout constraintLayout2, TextView eventType, ImageView imgCalendar, ImageView imgShare,
      Button payNowBtn, Button speakerCount, Button subscriberCount, TextView textView5, Button tvCredits,
      Button tvDate, TextView tvDesc, Button tvDuration, TextView tvHostName, TextView tvPaymentType, Button tvTime,
      TextView tvTitle, Button unSubscribeBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.bannerImg = bannerImg;
    this.btnInvite = btnInvite;
    this.constraintLayout = constraintLayout;
    this.constraintLayout2 = constraintLayout2;
    this.eventType = eventType;
    this.imgCalendar = imgCalendar;
    this.imgShare = imgShare;
    this.payNowBtn = payNowBtn;
    this.speakerCount = speakerCount;
    this.subscriberCount = subscriberCount;
    this.textView5 = textView5;
    this.tvCredits = tvCredits;
    this.tvDate = tvDate;
    this.tvDesc = tvDesc;
    this.tvDuration = tvDuration;
    this.tvHostName = tvHostName;
    this.tvPaymentType = tvPaymentType;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.unSubscribeBtn = unSubscribeBtn;
  }

  /**
   * An implementation must assign mMydetailsbind itself, because the getter below only returns
   * that field.
   */
  public abstract void setMydetailsbind(@Nullable MyBroadcastViewModel mydetailsbind);

  @Nullable
  public MyBroadcastViewModel getMydetailsbind() {
    return mMydetailsbind;
  }

  @NonNull
  public static ActivityShowEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShowEventDetailsBinding>inflateInternal(inflater, R.layout.activity_show_event_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShowEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container or set it as content.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityShowEventDetailsBinding>inflateInternal(inflater, R.layout.activity_show_event_details, null, false, component);
  }

  /**
   * The view must be the root of a hierarchy inflated from activity_show_event_details.
   */
  public static ActivityShowEventDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShowEventDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the parent's bind returns the base binding type.
    return (ActivityShowEventDetailsBinding)bind(component, view, R.layout.activity_show_event_details);
  }
}
