/*
 * Fills an event details screen from the MyBroadcastViewModel held in mMydetailsbind. The
 * constructor collects the layout's views into slots, resets their tags and calls invalidateAll.
 * setMydetailsbind later marks the model as changed. Neither step touches the views: each only
 * sets bits in mDirtyFlags and asks for a rebind. executeBindings then takes and clears those
 * bits, reads every getter once, turns the raw values into labels and a badge drawable, and writes
 * them to the text views. Every read and write of mDirtyFlags holds the lock on this object.
 */
package com.example.care24.bridge.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityShowMyEventDetailsBindingImpl extends ActivityShowMyEventDetailsBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These views are found by id only and fill slots 13 to 22 of the 23-slot array; slot 0 is
        // the root layout, and the views that receive data are found without this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.example.care24.bridge.R.id.bannerImg, 13);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.backBtn, 14);
        sViewsWithIds.put(com.example.care24.bridge.R.id.constraintLayout, 15);
        sViewsWithIds.put(com.example.care24.bridge.R.id.constraintLayout2, 16);
        sViewsWithIds.put(com.example.care24.bridge.R.id.textView5, 17);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.moreOptions, 18);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.imgShare, 19);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnInvite, 20);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.BtnPreview, 21);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnAddSpeaker, 22);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // 0x1: mydetailsbind changed, 0x2: rebind everything
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root's view tree and fills a 23-entry array, one slot per view it
     * recognises. The array is then handed to the private constructor, which picks the views out
     * by index.
     */
    public ActivityShowMyEventDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityShowMyEventDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange never has work. The casts take each view from its slot, and their order
        // has to match the parent constructor's parameter list.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        // Resets the tag of each view that receives data, and of the root layout, once mapBindings
        // has found them.
        this.BtnStartBroadcast.setTag(null);
        this.eventType.setTag(null);
        // The root layout sits in slot 0 and is kept only in this private field.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.speakerCount.setTag(null);
        this.subscriberCount.setTag(null);
        this.tvCredits.setTag(null);
        this.tvDate.setTag(null);
        this.tvDesc.setTag(null);
        this.tvDuration.setTag(null);
        this.tvHostName.setTag(null);
        this.tvPaymentType.setTag(null);
        this.tvTime.setTag(null);
        this.tvTitle.setTag(null);
        // Links this binding to the root view so the root can be mapped back to this object.
        setRootTag(root);
        // Runs last, after every view field is assigned. It schedules the first full pass, so the
        // texts are filled even if no model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits, including the field's initial -1, with 0x2 alone.
                // That bit is inside the 0x3 mask executeBindings tests, so every view is
                // rewritten.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. The field starts at -1, so this is true from
            // construction until executeBindings clears it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted, and its value is cast to MyBroadcastViewModel, so an
        // object of another type throws ClassCastException. Any other id leaves everything
        // unchanged and returns false, telling the caller the variable does not belong to this
        // binding.
        if (3 == variableId) {
            setMydetailsbind((com.example.care24.bridge.viewmodel.MyBroadcastViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMydetailsbind(@Nullable com.example.care24.bridge.viewmodel.MyBroadcastViewModel Mydetailsbind) {
        // The field is written before the flag is raised, so the pass that requestRebind leads to
        // reads the new model.
        this.mMydetailsbind = Mydetailsbind;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property listeners that bindable id 3 changed, the same id setVariable accepts.
        notifyPropertyChanged(3);
        // Only schedules executeBindings rather than updating the views now, so several setter
        // calls before that pass end up in one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the local field count is 0, so no field change ever triggers
        // a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A setter running during this pass then
        // raises fresh bits and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so the whole pass uses the same object even if the
        // setter runs meanwhile.
        com.example.care24.bridge.viewmodel.MyBroadcastViewModel mydetailsbind = mMydetailsbind;
        java.lang.String mydetailsbindGetSpeakerCount = null;
        android.graphics.drawable.Drawable mydetailsbindEventTypeBackground = null;
        java.lang.String mydetailsbindTxtEventtime = null;
        java.lang.String mydetailsbindTxtEventdate = null;
        java.lang.String mydetailsbindTxtDescription = null;
        java.lang.String mydetailsbindTxtTitle = null;
        java.lang.String mydetailsbindGetEvent_duration = null;
        java.lang.String javaLangStringStartBroadcast = null;
        java.lang.String txtPaymentby = null;
        java.lang.String txtHostName = null;
        java.lang.String mydetailsbindGetSubscriptionCountSubscribers = null;
        java.lang.String mydetailsbindEventTypeLabel = null;
        java.lang.String mydetailsbindGetSpeakerCountSpeakers = null;
        java.lang.String mydetailsbindGetEventPriceCredits = null;

        // 0x3 covers both the model-changed bit and the rebind-all bit; with neither set, nothing
        // is read and no view is written.
        if ((dirtyFlags & 0x3L) != 0) {
                java.lang.String mydetailsbindGetPaymentType = null;
                int mydetailsbindIs_recorded = 0;
                java.lang.String mydetailsbindGetSubscriptionCount = null;
                java.lang.String mydetailsbindGetTxtHostname = null;
                java.lang.String mydetailsbindEventType = null;
                java.lang.String mydetailsbindGetEventPrice = null;

                // With a null model every getter is skipped, so the strings stay null and
                // is_recorded stays 0. That later gives 'Start Broadcast', 'Pay By Attendee', the
                // public badge and texts such as 'Speakers null'.
                if (mydetailsbind != null) {
                    // read mydetailsbind.txtEventtime
                    mydetailsbindTxtEventtime = mydetailsbind.getTxtEventtime();
                    // read mydetailsbind.paymentType
                    mydetailsbindGetPaymentType = mydetailsbind.getPaymentType();
                    // read mydetailsbind.txtEventdate
                    mydetailsbindTxtEventdate = mydetailsbind.getTxtEventdate();
                    // read mydetailsbind.speakerCount
                    mydetailsbindGetSpeakerCount = mydetailsbind.getSpeakerCount();
                    // read mydetailsbind.is_recorded
                    mydetailsbindIs_recorded = mydetailsbind.is_recorded();
                    // read mydetailsbind.txtDescription
                    mydetailsbindTxtDescription = mydetailsbind.getTxtDescription();
                    // read mydetailsbind.eventType
                    mydetailsbindEventType = mydetailsbind.getEventType();
                    // read mydetailsbind.subscriptionCount
                    mydetailsbindGetSubscriptionCount = mydetailsbind.getSubscriptionCount();
                    // read mydetailsbind.txtHostname
                    mydetailsbindGetTxtHostname = mydetailsbind.getTxtHostname();
                    // read mydetailsbind.txtTitle
                    mydetailsbindTxtTitle = mydetailsbind.getTxtTitle();
                    // read mydetailsbind.eventPrice
                    mydetailsbindGetEventPrice = mydetailsbind.getEventPrice();
                    // read mydetailsbind.event_duration
                    mydetailsbindGetEvent_duration = mydetailsbind.getEvent_duration();
                }

                boolean mydetailsbindPaymentTypeEquals1 = false;
                // Only the exact string "1" counts; "2", an empty string or null all leave the
                // flag false.
                if (mydetailsbindGetPaymentType != null) {
                    // read mydetailsbind.paymentType.equals("1")
                    mydetailsbindPaymentTypeEquals1 = mydetailsbindGetPaymentType.equals("1");
                }
                // After this block each count or price is joined to a fixed label by string
                // concatenation. For example, speakerCount "4" becomes "Speakers 4",
                // subscriptionCount "12" becomes "Subscribers 12", txtHostname "X" becomes "Host
                // -X" and eventPrice "50" becomes "50 Credits". A null value is printed as the
                // text "null".
                if((dirtyFlags & 0x3L) != 0) {
                    if(mydetailsbindPaymentTypeEquals1) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // read ("Speakers ") + (mydetailsbind.speakerCount)
                mydetailsbindGetSpeakerCountSpeakers = ("Speakers ") + (mydetailsbindGetSpeakerCount);

                // read mydetailsbind.is_recorded == 0
                boolean mydetailsbindNotRecorded = mydetailsbindIs_recorded == 0;

                // read ("Subscribers ") + (mydetailsbind.subscriptionCount)
                mydetailsbindGetSubscriptionCountSubscribers = ("Subscribers ") + (mydetailsbindGetSubscriptionCount);
                // read ("Host -") + (mydetailsbind.txtHostname)
                txtHostName = ("Host -") + (mydetailsbindGetTxtHostname);
                // read (mydetailsbind.eventPrice) + (" Credits")
                mydetailsbindGetEventPriceCredits = (mydetailsbindGetEventPrice) + (" Credits");

                if((dirtyFlags & 0x3L) != 0) {
                    if(mydetailsbindNotRecorded) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // As with paymentType, only an eventType of exactly "1" sets the flag; null is
                // treated as not "1".
                boolean mydetailsbindEventTypeEquals1 = false;
                if (mydetailsbindEventType != null) {
                    // read mydetailsbind.eventType.equals("1")
                    mydetailsbindEventTypeEquals1 = mydetailsbindEventType.equals("1");
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(mydetailsbindEventTypeEquals1) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }

                // paymentType "1" shows "Pay By Host", anything else "Pay By Attendee".
                // is_recorded 0, which is also the null-model default, shows "Start Broadcast",
                // and any other number, e.g. 1, shows "Upload Video".
                txtPaymentby = mydetailsbindPaymentTypeEquals1 ? "Pay By Host" : "Pay By Attendee";
                javaLangStringStartBroadcast = mydetailsbindNotRecorded ? "Start Broadcast" : "Upload Video";
                // eventType "1" gives the spaced private label, and any other value, including
                // null, the public one.
                mydetailsbindEventTypeLabel = mydetailsbindEventTypeEquals1 ? "P R I V A T E" : "P U B L I C";
                // private events get the orange badge, public ones the blue badge
                mydetailsbindEventTypeBackground = getDrawableFromResource(this.eventType,
                        mydetailsbindEventTypeEquals1 ? com.example.care24.bridge.R.drawable.detail_curve_orange
                                : com.example.care24.bridge.R.drawable.detail_curve_blue);
        }
        // Uses the same 0x3 test as the reads above, so every view is rewritten in one go,
        // including with nulls when the model is missing. eventType receives both its background
        // drawable and its label here.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.BtnStartBroadcast, javaLangStringStartBroadcast);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.eventType, mydetailsbindEventTypeBackground);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventType, mydetailsbindEventTypeLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.speakerCount, mydetailsbindGetSpeakerCountSpeakers);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subscriberCount, mydetailsbindGetSubscriptionCountSubscribers);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCredits, mydetailsbindGetEventPriceCredits);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, mydetailsbindTxtEventdate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDesc, mydetailsbindTxtDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDuration, mydetailsbindGetEvent_duration);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHostName, txtHostName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentType, txtPaymentby);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, mydetailsbindTxtEventtime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, mydetailsbindTxtTitle);
        }
    }
}
