/*
 * Fills the event details screen from a MyBroadcastViewModel. Setting the view model marks the
 * binding dirty and asks for a rebind. executeBindings then takes a snapshot of the dirty bits,
 * reads eleven getters, builds display strings and picks a background drawable, and writes the
 * results through the binding adapters. The dirty state lives in mDirtyFlags and is read and reset
 * under a lock on this object. Views are found once at construction by mapBindings, which fills a
 * 22-slot array whose indices must match the casts in the private constructor.
 */
package com.example.care24.bridge.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel;

public class ActivityShowEventDetailsBindingImpl extends ActivityShowEventDetailsBinding {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids to array slots for views that carry an id but no bound expression, which are
        // slots 12 to 21. Slots 0 to 11 hold the root and the views with expressions, which are
        // found through their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bannerImg, 12);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.backBtn, 13);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.imgCalendar, 14);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.imgShare, 15);
        sViewsWithIds.put(R.id.constraintLayout, 16);
        sViewsWithIds.put(R.id.constraintLayout2, 17);
        sViewsWithIds.put(R.id.textView5, 18);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.unSubscribeBtn, 19);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.payNowBtn, 20);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnInvite, 21);
    }
    /**
     * The root layout in slot 0, kept here because the parent class has no field for it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityShowEventDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the number of slots, one for each index from 0 to 21. Adding a view means changing
        // this count together with the static map and the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityShowEventDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count because no observable field is watched. Each index
        // must match the slot that mapBindings filled: for example, slot 13 is backBtn and slot 1
        // is tvTitle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.Button) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[18]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[19]
            );
        // Clears the tags that marked the bound views during mapping, so these views carry no
        // leftover tag.
        this.eventType.setTag(null);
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
        // Stores this binding on the root view so that later lookups from the view, such as
        // DataBindingUtil.getBinding, find it.
        setRootTag(root);
        // Forces a full first pass even before a view model is set, so the texts and the
        // background get their null-model values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means everything is stale; executeBindings treats it the same as bit 0x1
                // through its 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts with every bit set, so this returns true until the first
            // executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the generated id of the "mydetailsbind" variable
        if (3 == variableId) {
            setMydetailsbind((com.example.care24.bridge.viewmodel.MyBroadcastViewModel) variable);
        }
        else {
            // Any other id returns false, so the caller can tell that the variable does not belong
            // to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMydetailsbind(@Nullable com.example.care24.bridge.viewmodel.MyBroadcastViewModel Mydetailsbind) {
        // The field is written before the dirty bit is set, so the rebind that the bit triggers
        // reads the new value.
        this.mMydetailsbind = Mydetailsbind;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property listeners that id 3 changed; requestRebind then schedules executeBindings
        // for later rather than running it now.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is registered, so views update only when
        // setMydetailsbind or invalidateAll marks them dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing in one locked step means a change made while views are being
        // written sets fresh bits and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String mydetailsbindTxtEventdate = null;
        String mydetailsbindGetSubscriptionCount = null;
        String mydetailsbindPaymentType = null;
        MyBroadcastViewModel mydetailsbind = mMydetailsbind;
        boolean mydetailsbindPaymentTypeJavaLangStringEqualsStringParam10 = false;
        String mydetailsbindTxtDescription = null;
        String mydetailsbindGetEvent_duration = null;
        String mydetailsbindEventType = null;
        String mydetailsbindTxtHostname = null;
        Drawable eventTypeAndroidDrawableDetailCurveOrangeEventTypeAndroidDrawableDetailCurveBlue = null;
        String mydetailsbindTxtEventtime = null;
        String mydetailsbindSpeakerCount = null;
        String mydetailsbindTxtTitle = null;
        String mydetailsbindEventPrice = null;
        String tvHostNameAndroidStringHostCombineTVHostNameTxtHostname = null;
        String speakerCountAndroidStringSpeakersCombineSpeakerCountSpeakerCount = null;
        String subscriberCountAndroidStringSubscribersCombineGetSubscriptionCountMydetailsbindGetSubscriptionCount = null;
        boolean mydetailsbindEventTypeJavaLangStringEqualsStringParam1 = false;
        String tvCreditsAndroidStringCreditCombineEventPriceEventPrice = null;
        String tvPaymentTypeText = null;
        String eventTypeText = null;

        // Values are computed only if the view model was replaced (0x1) or everything was
        // invalidated (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null view model every string stays null, so the concatenations below
                // produce text such as "Speakers null" and "null Credits", and both comparisons
                // stay false.
                if (mydetailsbind != null) {
                    // read mydetailsbind.txtEventdate
                    mydetailsbindTxtEventdate = mydetailsbind.getTxtEventdate();
                    // read mydetailsbind.getSubscriptionCount()
                    mydetailsbindGetSubscriptionCount = mydetailsbind.getSubscriptionCount();
                    // read mydetailsbind.paymentType
                    mydetailsbindPaymentType = mydetailsbind.getPaymentType();
                    // read mydetailsbind.txtDescription
                    mydetailsbindTxtDescription = mydetailsbind.getTxtDescription();
                    // read mydetailsbind.getEvent_duration()
                    mydetailsbindGetEvent_duration = mydetailsbind.getEvent_duration();
                    // read mydetailsbind.eventType
                    mydetailsbindEventType = mydetailsbind.getEventType();
                    // read mydetailsbind.txtHostname
                    mydetailsbindTxtHostname = mydetailsbind.getTxtHostname();
                    // read mydetailsbind.txtEventtime
                    mydetailsbindTxtEventtime = mydetailsbind.getTxtEventtime();
                    // read mydetailsbind.speakerCount
                    mydetailsbindSpeakerCount = mydetailsbind.getSpeakerCount();
                    // read mydetailsbind.txtTitle
                    mydetailsbindTxtTitle = mydetailsbind.getTxtTitle();
                    // read mydetailsbind.eventPrice
                    mydetailsbindEventPrice = mydetailsbind.getEventPrice();
                }

                // read mydetailsbind.paymentType.equals("1")
            if (mydetailsbindPaymentType != null) {
                // Only the exact string "1" counts, so null, "01" or " 1" give false, which
                // selects "Pay By Attendee".
                mydetailsbindPaymentTypeJavaLangStringEqualsStringParam10 = mydetailsbindPaymentType.equals("1");
            }
                // read "Speakers " + mydetailsbind.speakerCount
                speakerCountAndroidStringSpeakersCombineSpeakerCountSpeakerCount = "Speakers " + mydetailsbindSpeakerCount;
                // read "Subscribers " + mydetailsbind.getSubscriptionCount()
                subscriberCountAndroidStringSubscribersCombineGetSubscriptionCountMydetailsbindGetSubscriptionCount = "Subscribers " + mydetailsbindGetSubscriptionCount;
                // read "Host -" + mydetailsbind.txtHostname
                tvHostNameAndroidStringHostCombineTVHostNameTxtHostname = "Host -" + mydetailsbindTxtHostname;
                // read mydetailsbind.eventPrice + " Credits"
                tvCreditsAndroidStringCreditCombineEventPriceEventPrice = mydetailsbindEventPrice + " Credits";
                // read mydetailsbind.eventType.equals("1")
            if (mydetailsbindEventType != null) {
                // The event type follows the same rule: "1" selects the private label and the
                // orange drawable, and anything else, null included, selects the public label and
                // the blue drawable.
                mydetailsbindEventTypeJavaLangStringEqualsStringParam1 = mydetailsbindEventType.equals("1");
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(mydetailsbindPaymentTypeJavaLangStringEqualsStringParam10) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(mydetailsbindEventTypeJavaLangStringEqualsStringParam1) {
                        dirtyFlags |= 0x8L;
                    if((dirtyFlags & 0x3L) != 0) {
                        dirtyFlags |= 0x20L;
                    }
                }
                else {
                        dirtyFlags |= 0x4L;
                    if((dirtyFlags & 0x3L) != 0) {
                        dirtyFlags |= 0x10L;
                    }
                }
            }

            // read mydetailsbind.paymentType.equals("1") ? "Pay By Host" : "Pay By Attendee"
            tvPaymentTypeText = ((mydetailsbindPaymentTypeJavaLangStringEqualsStringParam10) ? ("Pay By Host") : ("Pay By Attendee"));
            // read mydetailsbind.eventType.equals("1") ? "P R I V A T E" : "P U B L I C"
            eventTypeText = ((mydetailsbindEventTypeJavaLangStringEqualsStringParam1) ? ("P R I V A T E") : ("P U B L I C"));
            // read mydetailsbind.eventType.equals("1") ? @drawable/detail_curve_orange : @drawable/detail_curve_blue
            eventTypeAndroidDrawableDetailCurveOrangeEventTypeAndroidDrawableDetailCurveBlue = ((mydetailsbindEventTypeJavaLangStringEqualsStringParam1) ? (getDrawableFromResource(eventType, R.drawable.detail_curve_orange)) : (getDrawableFromResource(eventType, R.drawable.detail_curve_blue)));
        }
        // Eleven texts and one background are written under the same mask. For example, a
        // speakerCount of "4" shows "Speakers 4", and an eventPrice of "25" shows "25 Credits".
        if ((dirtyFlags & 0x3L) != 0) {

            // The drawable was loaded through eventType's own context, so it comes from that
            // view's resources.
            ViewBindingAdapter.setBackground(this.eventType, eventTypeAndroidDrawableDetailCurveOrangeEventTypeAndroidDrawableDetailCurveBlue);
            TextViewBindingAdapter.setText(this.eventType, eventTypeText);
            TextViewBindingAdapter.setText(this.speakerCount, speakerCountAndroidStringSpeakersCombineSpeakerCountSpeakerCount);
            TextViewBindingAdapter.setText(this.subscriberCount, subscriberCountAndroidStringSubscribersCombineGetSubscriptionCountMydetailsbindGetSubscriptionCount);
            TextViewBindingAdapter.setText(this.tvCredits, tvCreditsAndroidStringCreditCombineEventPriceEventPrice);
            // Raw getter values go straight to these views without a prefix, so a null value shows
            // as empty text.
            TextViewBindingAdapter.setText(this.tvDate, mydetailsbindTxtEventdate);
            TextViewBindingAdapter.setText(this.tvDesc, mydetailsbindTxtDescription);
            TextViewBindingAdapter.setText(this.tvDuration, mydetailsbindGetEvent_duration);
            TextViewBindingAdapter.setText(this.tvHostName, tvHostNameAndroidStringHostCombineTVHostNameTxtHostname);
            TextViewBindingAdapter.setText(this.tvPaymentType, tvPaymentTypeText);
            TextViewBindingAdapter.setText(this.tvTime, mydetailsbindTxtEventtime);
            TextViewBindingAdapter.setText(this.tvTitle, mydetailsbindTxtTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
