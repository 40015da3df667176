/*
 * Exposes the views of the activity_create_broadcast_test layout as final fields, alongside one
 * bindable CreateBroadcastModel. Besides text fields, radio groups and labels, the layout includes
 * a Switch and a ConstraintLayout used as the duration container. The static factories pass
 * R.layout.activity_create_broadcast_test to ViewDataBinding, which creates the concrete binding.
 * Overloads without a component argument supply DataBindingUtil.getDefaultComponent() and forward
 * to their deprecated counterparts. The constructor stores each resolved view once, and the model
 * field is written only through the abstract setCreatemodel.
 */
package com.example.care24.bridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.CreateBroadcastModel;

public abstract class ActivityCreateBroadcastTestBinding extends ViewDataBinding {

    @NonNull
    public final EditText broadcastTitle;

    @NonNull
    public final RadioGroup broadcastTypeGroup;

    @NonNull
    public final RadioButton btnLiveVideo;

    @NonNull
    public final RadioButton btnrecordedVideo;

    @NonNull
    public final Button createBtn;

    @NonNull
    public final EditText descTxt;

    @NonNull
    public final ConstraintLayout durationContainer;

    /**
     * A Switch rather than a RadioButton, so its on or off state is read with isChecked.
     */
    @NonNull
    public final Switch isOpenMeeting;

    @NonNull
    public final RadioButton payByAttendee;

    @NonNull
    public final RadioButton payByMe;

    @NonNull
    public final TextView payType;

    @NonNull
    public final ConstraintLayout paymentTypeContainer;

    @NonNull
    public final RadioGroup paymentTypeRadioGroup;

    @NonNull
    public final RadioButton privateRadio;

    @NonNull
    public final RadioButton publicRadio;

    @NonNull
    public final TextView textView11;

    @NonNull
    public final TextView textView12;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView8;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final EditText tvDuration;

    @NonNull
    public final TextView tvNote;

    @NonNull
    public final EditText tvSessionCharge;

    @NonNull
    public final EditText tvSpeakercount;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final RadioGroup videoTypeRadioGroup;

    /**
     * Typed as plain View, so widget-specific methods need a cast.
     */
    @NonNull
    public final View view2;

    /**
     * Protected so the concrete setter can assign it; it holds null until a model is stored.
     */
    @Bindable
    protected CreateBroadcastModel mCreatemodel;

    protected ActivityCreateBroadcastTestBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText broadcastTitle, RadioGroup broadcastTypeGroup, RadioButton btnLiveVideo,
            RadioButton btnrecordedVideo, Button createBtn, EditText descTxt, ConstraintLayout durationContainer,
            Switch isOpenMeeting, RadioButton payByAttendee, RadioButton payByMe, TextView payType,
            ConstraintLayout paymentTypeContainer, RadioGroup paymentTypeRadioGroup, RadioButton privateRadio,
            RadioButton publicRadio, TextView textView11, TextView textView12, TextView textView3, TextView textView4,
            TextView textView7, TextView textView8, TextView tvDate, EditText tvDuration, TextView tvNote,
            EditText tvSessionCharge, EditText tvSpeakercount, TextView tvTime, RadioGroup videoTypeRadioGroup,
            View view2) {
        super(_bindingComponent, _root, _localFieldCount);
        // Same-typed parameters such as the six RadioButtons can be swapped without a compile
        // error, so argument order in the subclass must match this list exactly.
        this.broadcastTitle = broadcastTitle;
        this.broadcastTypeGroup = broadcastTypeGroup;
        this.btnLiveVideo = btnLiveVideo;
        this.btnrecordedVideo = btnrecordedVideo;
        this.createBtn = createBtn;
        this.descTxt = descTxt;
        this.durationContainer = durationContainer;
        this.isOpenMeeting = isOpenMeeting;
        this.payByAttendee = payByAttendee;
        this.payByMe = payByMe;
        this.payType = payType;
        this.paymentTypeContainer = paymentTypeContainer;
        this.paymentTypeRadioGroup = paymentTypeRadioGroup;
        this.privateRadio = privateRadio;
        this.publicRadio = publicRadio;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.tvDate = tvDate;
        this.tvDuration = tvDuration;
        this.tvNote = tvNote;
        this.tvSessionCharge = tvSessionCharge;
        this.tvSpeakercount = tvSpeakercount;
        this.tvTime = tvTime;
        this.videoTypeRadioGroup = videoTypeRadioGroup;
        this.view2 = view2;
    }

    /**
     * Left abstract so the concrete binding controls what storing the model involves; null is
     * permitted.
     */
    public abstract void setCreatemodel(@Nullable CreateBroadcastModel createmodel);

    @Nullable
    public CreateBroadcastModel getCreatemodel() {
        return mCreatemodel;
    }

    /**
     * With attachToRoot true the tree is added to root; with false, root only provides layout
     * parameters. The default component is filled in before forwarding.
     */
    @NonNull
    public static ActivityCreateBroadcastTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCreateBroadcastTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the test layout resource and returns its binding, typed by the
        // explicit generic argument.
        return ViewDataBinding.<ActivityCreateBroadcastTestBinding>inflateInternal(inflater, R.layout.activity_create_broadcast_test, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view gets no parent layout parameters.
     */
    @NonNull
    public static ActivityCreateBroadcastTestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCreateBroadcastTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root with attachToRoot false matches the parentless one-argument overload.
        return ViewDataBinding.<ActivityCreateBroadcastTestBinding>inflateInternal(inflater, R.layout.activity_create_broadcast_test, null, false, component);
    }

    /**
     * Binds an existing view tree instead of inflating; the view has to be the root of the test
     * layout.
     */
    public static ActivityCreateBroadcastTestBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCreateBroadcastTestBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast narrows the base ViewDataBinding that bind returns, and the layout id decides
        // which binding is built.
        return (ActivityCreateBroadcastTestBinding)bind(component, view, R.layout.activity_create_broadcast_test);
    }
}
