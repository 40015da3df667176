/*
 * Binds a MyBroadcastViewModel to the event card layout, turning its host, title, date, time and
 * event type into text plus a background drawable. The constructor maps the inflated views into an
 * eight-slot array, hands them to the parent, clears their binding tags and calls invalidateAll,
 * so a first binding pass always runs. Later, setMyeventmodel or setVariable store a new model and
 * set a dirty bit. executeBindings then takes and clears those bits under the object lock, reads
 * the model once and pushes each derived value to its view.
 */
package com.example.care24.bridge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;

public class MyEventBindingImpl extends MyEventBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no binding expression go into slots 6 and 7; slots 1 to 5 hold
        // the bound views and slot 0 the root, which is why mapBindings is asked for 8 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bannerImage, 6);
        sViewsWithIds.put(R.id.button2, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MyEventBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MyEventBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.example.care24.bridge.utils.CustomImageView) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[1]
            );
        // Clearing the tags removes the markers mapBindings used to find the bound views.
        this.eventType.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvEventTime.setTag(null);
        this.tvHost.setTag(null);
        this.tvTitle.setTag(null);
        this.view.setTag(null);
        setRootTag(root);
        // Starts with a full rebind so the views get model values, or their null-model text,
        // before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, replacing the all-ones start value; bit 0x2 alone
                // still passes the 0x3 check in executeBindings, so a pending setter bit is not
                // lost.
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
        // Only variable id 1 is routed to setMyeventmodel; any other id returns false. A value of
        // the wrong type fails the cast with ClassCastException.
        if (1 == variableId) {
            setMyeventmodel((com.example.care24.bridge.viewmodel.MyBroadcastViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMyeventmodel(@Nullable com.example.care24.bridge.viewmodel.MyBroadcastViewModel Myeventmodel) {
        this.mMyeventmodel = Myeventmodel;
        synchronized(this) {
            // Bit 0x1 marks the model as changed; notifyPropertyChanged then tells listeners of
            // property 1 and requestRebind queues executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags together means a setter called during this pass sets fresh
        // bits and queues another pass instead of being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String myeventmodelTxtHostname = null;
        java.lang.String myeventmodelTxtTitle = null;
        java.lang.String myeventmodelTxtEventdate = null;
        java.lang.String myeventmodelEventType = null;
        android.graphics.drawable.Drawable viewAndroidViewDrawableCurveLeftOrangeViewAndroidViewDrawableCurveLeftBlue = null;
        java.lang.String myeventmodelTxtEventtime = null;
        com.example.care24.bridge.viewmodel.MyBroadcastViewModel myeventmodel = mMyeventmodel;
        boolean myeventmodelEventTypeEquals1 = false;
        java.lang.String stringValueOfMyeventmodelEventTypeEqualsP44 = null;
        java.lang.String stringTxtHostAtMyeventmodelTxtHostname = null;
        java.lang.String stringValueOfMyeventmodelEventTypeEqualsPUBLIC = null;

        // Either bit 0x1 (model set) or 0x2 (full invalidate) leads here. The time line joins date
        // D and time T as "D at T".
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model every field stays null, and string concatenation turns null
                // into the text null, so the host line reads "Host - null".
                if (myeventmodel != null) {
                    // read myeventmodel.txtHostname
                    myeventmodelTxtHostname = myeventmodel.getTxtHostname();
                    // read myeventmodel.txtTitle
                    myeventmodelTxtTitle = myeventmodel.getTxtTitle();
                    // read myeventmodel.txtEventdate
                    myeventmodelTxtEventdate = myeventmodel.getTxtEventdate();
                    // read myeventmodel.eventType
                    myeventmodelEventType = myeventmodel.getEventType();
                    // read myeventmodel.txtEventtime
                    myeventmodelTxtEventtime = myeventmodel.getTxtEventtime();
                }


                // read ("Host - ") + (myeventmodel.txtHostname)
                stringTxtHostAtMyeventmodelTxtHostname = ("Host - ") + (myeventmodelTxtHostname);
                // read (((myeventmodel.txtEventdate) + (" at "))) + (myeventmodel.txtEventtime)
                stringValueOfMyeventmodelEventTypeEqualsP44 = (((myeventmodelTxtEventdate) + (" at "))) + (myeventmodelTxtEventtime);
            if((dirtyFlags & 0x3L) != 0) {
                // A null event type leaves the flag false. Example: eventType "1" gives "P R I V A
                // T E" and the orange curve drawable, while "2", "01" or null give "P U B L I C"
                // and the blue one, since equals is exact.
                if(myeventmodelEventType != null) {
                    // read myeventmodel.eventType.equals("1")
                    myeventmodelEventTypeEquals1 = myeventmodelEventType.equals("1");
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(myeventmodelEventTypeEquals1) {
                            dirtyFlags |= 0x8L;
                                dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                                dirtyFlags |= 0x10L;
                    }
                }

                // read myeventmodel.eventType.equals("1") ? "P R I V A T E" : "P U B L I C"
                stringValueOfMyeventmodelEventTypeEqualsPUBLIC = myeventmodelEventTypeEquals1 ? "P R I V A T E" : "P U B L I C";


                // read myeventmodel.eventType.equals("1") ? @drawable/curve_left_orange : @drawable/curve_left_blue
                viewAndroidViewDrawableCurveLeftOrangeViewAndroidViewDrawableCurveLeftBlue = getDrawableFromResource(view, myeventmodelEventTypeEquals1 ? R.drawable.curve_left_orange : R.drawable.curve_left_blue);
            }
        }
        // Every bound view is written on each pass that saw bit 0x1 or 0x2, whether or not its
        // value changed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventType, stringValueOfMyeventmodelEventTypeEqualsPUBLIC);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEventTime, stringValueOfMyeventmodelEventTypeEqualsP44);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvHost, stringTxtHostAtMyeventmodelTxtHostname);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, myeventmodelTxtTitle);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.view, viewAndroidViewDrawableCurveLeftOrangeViewAndroidViewDrawableCurveLeftBlue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
