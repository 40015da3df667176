/*
 * Exposes the views of the single_view_upcoming_event layout as fields and holds the
 * UpcomingEventsViewModel that a subclass binds to them. The inflate overloads build the layout
 * and its binding together, and bind attaches to a view already built from that layout. Overloads
 * without a component pass the default one on to the longer form.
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

import com.example.care24.bridge.utils.CustomImageView;
import com.example.care24.bridge.viewmodel.UpcomingEventsViewModel;

public abstract class UpcomingEventBinding extends ViewDataBinding {
    // Field for the layout binding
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
    public final View view;
    /**
     * Bindable model written by the subclass through setUpcomingmodel; getUpcomingmodel returns
     * null until a model is set.
     */
    @Bindable

    protected UpcomingEventsViewModel mUpcomingmodel;
    /**
     * Receives views already cast by the subclass; _localFieldCount sizes the base class's table
     * of observed fields.
     */
    protected UpcomingEventBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CustomImageView bannerImage, Button button2, TextView eventHost
        , TextView eventName, TextView eventType, View view
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerImage = bannerImage;
        this.button2 = button2;
        this.eventHost = eventHost;
        this.eventName = eventName;
        this.eventType = eventType;
        this.view = view;
    }
    public abstract void setUpcomingmodel(@Nullable UpcomingEventsViewModel Upcomingmodel);
    @Nullable
    public UpcomingEventsViewModel getUpcomingmodel() {
        return mUpcomingmodel;
    }

    @NonNull
    public static UpcomingEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static UpcomingEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the new view is added to root. The cast relies on this layout
        // id producing an UpcomingEventBinding.
        return (UpcomingEventBinding)ViewDataBinding.<UpcomingEventBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.single_view_upcoming_event, root, attachToRoot, component);
    }

    @NonNull
    public static UpcomingEventBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static UpcomingEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the returned root is detached.
        return (UpcomingEventBinding)ViewDataBinding.<UpcomingEventBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.single_view_upcoming_event, null, false, component);
    }

    public static UpcomingEventBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static UpcomingEventBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated single_view_upcoming_event layout for the
        // lookup to yield this type.
        return (UpcomingEventBinding)bind(component, view, com.example.care24.bridge.R.layout.single_view_upcoming_event);
    }
}
