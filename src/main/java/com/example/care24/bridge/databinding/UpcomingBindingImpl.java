/*
 * Writes an UpcomingMeetingViewModel's date, meeting id and topic into the meeting row. The
 * constructor maps the root and views into an eight-slot array, passes them to the parent, clears
 * the bound views' tags and calls invalidateAll. setUpcomingmeeting, or setVariable with id 4,
 * stores the model and sets bit 0x1. executeBindings snapshots and clears the bits under the lock,
 * reads the model once and writes three text views.
 */
package com.example.care24.bridge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bridge.viztarInfotech.R;

public class UpcomingBindingImpl extends UpcomingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 4 to 7 hold the buttons and view4, which have ids but no expressions; slots 1 to 3
        // are the bound text views and slot 0 the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnInvite, 4);
        sViewsWithIds.put(com.example.care24.bridge.R.id.btnStart, 5);
        sViewsWithIds.put(com.example.care24.bridge.R.id.btnDelete, 6);
        sViewsWithIds.put(com.example.care24.bridge.R.id.view4, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public UpcomingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private UpcomingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags that mapBindings used to locate the root and the three bound
        // text views.
        this.mboundView0.setTag(null);
        this.scheduleTime.setTag(null);
        this.tvMeetingId.setTag(null);
        this.tvTopic.setTag(null);
        setRootTag(root);
        // Forces a first pass so the text views show model values, or null-model text, from the
        // start.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing; 0x2 still satisfies the 0x3 mask, so any pending
                // setter bit is covered.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 4 is the only variable accepted here; any other id returns false.
        if (4 == variableId) {
            setUpcomingmeeting((com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUpcomingmeeting(@Nullable com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel Upcomingmeeting) {
        this.mUpcomingmeeting = Upcomingmeeting;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners property 4 changed, then requestRebind queues executeBindings.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were registered with the parent, so no observed field can report a
        // change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags together keeps a setter called during this pass from
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel upcomingmeeting = mUpcomingmeeting;
        java.lang.String tvTopicResourceTopicUpcomingmeetingTopicText = null;
        java.lang.String upcomingmeetingMeetingDate = null;
        java.lang.String upcomingmeetingTopicText = null;
        java.lang.String upcomingmeetingMeetingId = null;
        java.lang.String tvMeetingIdResourceMeetingIdUpcomingmeetingMeetingId = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (upcomingmeeting != null) {
                    // read upcomingmeeting.meetingDate
                    upcomingmeetingMeetingDate = upcomingmeeting.getMeetingDate();
                    // read upcomingmeeting.topic_text
                    upcomingmeetingTopicText = upcomingmeeting.getTopic_text();
                    // read upcomingmeeting.meeting_id
                    upcomingmeetingMeetingId = upcomingmeeting.getMeeting_id();
                }


                // read ("Topic - ") + (upcomingmeeting.topic_text)
                tvTopicResourceTopicUpcomingmeetingTopicText = ("Topic - ") + (upcomingmeetingTopicText);
                // read ("Meeting Id - ") + (upcomingmeeting.meeting_id)
                tvMeetingIdResourceMeetingIdUpcomingmeetingMeetingId = ("Meeting Id - ") + (upcomingmeetingMeetingId);
        }
        // The date goes in unprefixed, while the id and topic get their labels; all three are
        // rewritten on each pass that saw bit 0x1 or 0x2.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleTime, upcomingmeetingMeetingDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMeetingId, tvMeetingIdResourceMeetingIdUpcomingmeetingMeetingId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTopic, tvTopicResourceTopicUpcomingmeetingTopicText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
