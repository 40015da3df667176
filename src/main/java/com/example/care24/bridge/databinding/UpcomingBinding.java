/*
 * Exposes the views of the upcoming_meetings_single_view layout as fields and holds the
 * UpcomingMeetingViewModel whose values a subclass writes into them. Callers get an instance from
 * the inflate overloads, which build the layout, or from bind, which attaches to a view already
 * built from it. Overloads without a component use the default one.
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

import com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel;

public abstract class UpcomingBinding extends ViewDataBinding {
    // Field for the layout binding
    @NonNull
    public final Button btnDelete;
    @NonNull
    public final Button btnInvite;
    @NonNull
    public final Button btnStart;
    @NonNull
    public final TextView scheduleTime;
    @NonNull
    public final TextView tvMeetingId;
    @NonNull
    public final TextView tvTopic;
    @NonNull
    public final View view4;
    /**
     * Bindable model assigned by the subclass setter; getUpcomingmeeting returns null until then.
     */
    @Bindable

    protected UpcomingMeetingViewModel mUpcomingmeeting;
    /**
     * Views arrive already cast by the subclass. The three buttons and view4 are only exposed
     * here; executeBindings writes none of them.
     */
    protected UpcomingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnDelete, Button btnInvite, Button btnStart
        , TextView scheduleTime, TextView tvMeetingId, TextView tvTopic
        , View view4
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDelete = btnDelete;
        this.btnInvite = btnInvite;
        this.btnStart = btnStart;
        this.scheduleTime = scheduleTime;
        this.tvMeetingId = tvMeetingId;
        this.tvTopic = tvTopic;
        this.view4 = view4;
    }
    public abstract void setUpcomingmeeting(@Nullable UpcomingMeetingViewModel Upcomingmeeting);
    @Nullable
    public UpcomingMeetingViewModel getUpcomingmeeting() {
        return mUpcomingmeeting;
    }

    @NonNull
    public static UpcomingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static UpcomingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the new view is added to root. The cast relies on this layout
        // id producing an UpcomingBinding.
        return (UpcomingBinding)ViewDataBinding.<UpcomingBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.upcoming_meetings_single_view, root, attachToRoot, component);
    }

    @NonNull
    public static UpcomingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static UpcomingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the returned root is not attached anywhere.
        return (UpcomingBinding)ViewDataBinding.<UpcomingBinding>inflateInternal(inflater, com.example.care24.bridge.R.layout.upcoming_meetings_single_view, null, false, component);
    }

    public static UpcomingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static UpcomingBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of this meeting layout for the lookup to return this type.
        return (UpcomingBinding)bind(component, view, com.example.care24.bridge.R.layout.upcoming_meetings_single_view);
    }
}
