/*
 * Declares the views of the subscriber_view_details layout and the MySubscribersViewModel variable
 * bound to them. A subclass supplies the setter that writes values into the views. The static
 * inflate methods build the layout and its binding in one step, while bind wraps a view already
 * built from that layout. Each shorter overload passes the default binding component on to the
 * longer one.
 */
package com.example.care24.bridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.utils.RoundedImageView;
import com.example.care24.bridge.viewmodel.MySubscribersViewModel;

public abstract class MySubscriberBinding extends ViewDataBinding {
    // Field for the layout binding
    @NonNull
    public final LinearLayout detailsLinear;
    @NonNull
    public final RelativeLayout imageContainer;
    @NonNull
    public final RoundedImageView imageViewUserAvatar;
    @NonNull
    public final TextView purchaseDate;
    @NonNull
    public final TextView textviewNumber;
    @NonNull
    public final TextView textviewUserName;
    /**
     * Bindable, so the subclass setter can report a new model through notifyPropertyChanged; it
     * stays null until a model is set.
     */
    @Bindable

    protected MySubscribersViewModel mMySubscriberModel;
    /**
     * Receives the views already cast by the subclass constructor; _localFieldCount sizes the base
     * class's table of observed fields.
     */
    protected MySubscriberBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout detailsLinear, RelativeLayout imageContainer, RoundedImageView imageViewUserAvatar
        , TextView purchaseDate, TextView textviewNumber, TextView textviewUserName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.detailsLinear = detailsLinear;
        this.imageContainer = imageContainer;
        this.imageViewUserAvatar = imageViewUserAvatar;
        this.purchaseDate = purchaseDate;
        this.textviewNumber = textviewNumber;
        this.textviewUserName = textviewUserName;
    }
    public abstract void setMySubscriberModel(@Nullable MySubscribersViewModel MySubscriberModel);
    @Nullable
    public MySubscribersViewModel getMySubscriberModel() {
        return mMySubscriberModel;
    }

    @NonNull
    public static MySubscriberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static MySubscriberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which XML is inflated, and the cast relies on that layout producing
        // a MySubscriberBinding.
        return (MySubscriberBinding)ViewDataBinding.<MySubscriberBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.subscriber_view_details, root, attachToRoot, component);
    }

    @NonNull
    public static MySubscriberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static MySubscriberBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false for attachToRoot, so the root view comes back detached.
        return (MySubscriberBinding)ViewDataBinding.<MySubscriberBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.subscriber_view_details, null, false, component);
    }

    public static MySubscriberBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MySubscriberBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated subscriber_view_details layout for the lookup
        // to yield this type.
        return (MySubscriberBinding)bind(component, view, com.example.care24.bridge.R.layout.subscriber_view_details);
    }
}
