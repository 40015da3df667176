/*
 * Holds typed references to the views of the activity_show_my_event_details layout and one
 * bindable MyBroadcastViewModel, and builds itself through static inflate and bind factories.
 * Compared with the event details binding above, it adds preview, start broadcast and add speaker
 * buttons and a more options icon. It drops the calendar icon and the unsubscribe and pay buttons.
 * The view model is set only through the abstract setter, whose implementation belongs to a
 * subclass, while the getter just returns the stored field.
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

public abstract class ActivityShowMyEventDetailsBinding extends ViewDataBinding {
  /**
   * BtnPreview and BtnStartBroadcast begin with a capital letter, as their constructor parameters
   * do. Renaming either means changing the parameter and every reader of the field.
   */
  @NonNull
  public final Button BtnPreview;

  @NonNull
  public final Button BtnStartBroadcast;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView bannerImg;

  @NonNull
  public final Button btnAddSpeaker;

  @NonNull
  public final Button btnInvite;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final ImageView moreOptions;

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

  /**
   * Holds whatever value was last passed to setMydetailsbind, including null.
   */
  @Bindable
  protected MyBroadcastViewModel mMydetailsbind;

  /**
   * Views arrive positionally, so adding or moving a field means changing this parameter list and
   * every call to it in the same order; the body only stores each view.
   */
  protected ActivityShowMyEventDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button BtnPreview, Button BtnStartBroadcast, ImageView backBtn,
      ImageView bannerImg, Button btnAddSpeaker, Button btnInvite, ConstraintLayout constraintLayout,
      ConstraintLayout constraintLayout2, TextView eventType, ImageView imgShare, ImageView moreOptions,
      Button speakerCount, Button subscriberCount, TextView textView5, Button tvCredits, Button tvDate,
      TextView tvDesc, Button tvDuration, TextView tvHostName, TextView tvPaymentType, Button tvTime,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.BtnPreview = BtnPreview;
    this.BtnStartBroadcast = BtnStartBroadcast;
    this.backBtn = backBtn;
    this.bannerImg = bannerImg;
    this.btnAddSpeaker = btnAddSpeaker;
    this.btnInvite = btnInvite;
    this.constraintLayout = constraintLayout;
    this.constraintLayout2 = constraintLayout2;
    this.eventType = eventType;
    this.imgShare = imgShare;
    this.moreOptions = moreOptions;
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
  }

  /**
   * The getter reads mMydetailsbind, so an implementation must assign that field as well as
   * refresh the views.
   */
  public abstract void setMydetailsbind(@Nullable MyBroadcastViewModel mydetailsbind);

  @Nullable
  public MyBroadcastViewModel getMydetailsbind() {
    return mMydetailsbind;
  }

  @NonNull
  public static ActivityShowMyEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters and the caller adds the view
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowMyEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityShowMyEventDetailsBinding>inflateInternal(inflater, R.layout.activity_show_my_event_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityShowMyEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached, so the caller must place getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityShowMyEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Because root is null, the root view gets no layout parameters from a parent at inflation.
    return ViewDataBinding.<ActivityShowMyEventDetailsBinding>inflateInternal(inflater, R.layout.activity_show_my_event_details, null, false, component);
  }

  public static ActivityShowMyEventDetailsBinding bind(@NonNull View view) {
    // The view must come from activity_show_my_event_details; the result is cast to this class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShowMyEventDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityShowMyEventDetailsBinding)bind(component, view, R.layout.activity_show_my_event_details);
  }
}
