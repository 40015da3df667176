/*
 * Holds typed references to the views of the activity_create_broadcast layout and one bindable
 * CreateBroadcastModel, so callers reach each widget through a final field instead of looking it
 * up by id. The static inflate and bind methods hand the layout resource id to ViewDataBinding,
 * which builds the concrete binding object. Each overload without a component argument fills in
 * DataBindingUtil.getDefaultComponent() and forwards to its deprecated counterpart. The protected
 * constructor receives every view already resolved and stores it once, so the fields never change
 * after construction. Storing the model is left to the abstract setCreatemodel, while
 * getCreatemodel reads the protected field back.
 */
package com.example.care24.bridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.CreateBroadcastModel;

public abstract class ActivityCreateBroadcastBinding extends ViewDataBinding {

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
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View view2;

    /**
     * Protected so the concrete subclass's setter can write it; it holds null until a model is
     * stored.
     */
    @Bindable
    protected CreateBroadcastModel mCreatemodel;

    protected ActivityCreateBroadcastBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                             EditText broadcastTitle, RadioGroup broadcastTypeGroup,
                                             RadioButton btnLiveVideo, RadioButton btnrecordedVideo, Button createBtn,
                                             EditText descTxt, RadioButton payByAttendee, RadioButton payByMe,
                                             TextView payType, ConstraintLayout paymentTypeContainer,
                                             RadioGroup paymentTypeRadioGroup, RadioButton privateRadio,
                                             RadioButton publicRadio, TextView textView11, TextView textView12,
                                             TextView textView3, TextView textView4, TextView textView7, TextView textView8,
                                             TextView tvDate, EditText tvDuration, TextView tvNote, EditText tvSessionCharge,
                                             EditText tvSpeakercount, TextView tvTime, RadioGroup videoTypeRadioGroup, View view2) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment copies one argument; swapping two parameters of the same type, such as
        // two RadioButtons, would still compile but point the field at the wrong widget.
        this.broadcastTitle = broadcastTitle;
        this.broadcastTypeGroup = broadcastTypeGroup;
        this.btnLiveVideo = btnLiveVideo;
        this.btnrecordedVideo = btnrecordedVideo;
        this.createBtn = createBtn;
        this.descTxt = descTxt;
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
     * Abstract so the concrete binding decides what storing a model involves; null is an accepted
     * value.
     */
    public abstract void setCreatemodel(@Nullable CreateBroadcastModel createmodel);

    @Nullable
    public CreateBroadcastModel getCreatemodel() {
        return mCreatemodel;
    }

    /**
     * With attachToRoot true the inflated tree is added to root; with false, root only supplies
     * layout parameters. The default component is filled in before forwarding.
     */
    @NonNull
    public static ActivityCreateBroadcastBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCreateBroadcastBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_create_broadcast and returns the binding
        // created for it, typed through the explicit generic argument.
        return ViewDataBinding.<ActivityCreateBroadcastBinding>inflateInternal(inflater, R.layout.activity_create_broadcast,
                root, attachToRoot, component);
    }

    /**
     * No parent is given, so the views come back detached and without parent layout parameters.
     */
    @NonNull
    public static ActivityCreateBroadcastBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityCreateBroadcastBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root with attachToRoot false gives the same parentless inflation as the
        // one-argument overload.
        return ViewDataBinding.<ActivityCreateBroadcastBinding>inflateInternal(inflater, R.layout.activity_create_broadcast,
                null, false, component);
    }

    /**
     * Wraps a view tree that is already inflated instead of inflating a new one; the view must be
     * the root of this layout.
     */
    public static ActivityCreateBroadcastBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCreateBroadcastBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is required because ViewDataBinding.bind returns the base type; the layout id
        // selects which binding is built for the view.
        return (ActivityCreateBroadcastBinding)bind(component, view, R.layout.activity_create_broadcast);
    }
}
