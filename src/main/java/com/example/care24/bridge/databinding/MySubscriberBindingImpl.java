/*
 * Fills the subscriber row with a MySubscribersViewModel's name and purchase date. The constructor
 * places the root and views into a seven-slot array, passes them up and calls invalidateAll.
 * setMySubscriberModel, or setVariable with id 2, stores the model and sets bit 0x1.
 * executeBindings clears the dirty bits under the lock, reads the model once and writes the two
 * text views.
 */
package com.example.care24.bridge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;

public class MySubscriberBindingImpl extends MySubscriberBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 3 to 6 hold views with ids that no expression writes; slot 1 is the user name,
        // slot 2 the purchase date and slot 0 the root, seven slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageContainer, 3);
        sViewsWithIds.put(R.id.imageViewUserAvatar, 4);
        sViewsWithIds.put(R.id.detailsLinear, 5);
        sViewsWithIds.put(R.id.textviewNumber, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public MySubscriberBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MySubscriberBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.example.care24.bridge.utils.RoundedImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Only the root and the two bound text views carry binding tags, so only they are cleared.
        this.mboundView0.setTag(null);
        this.purchaseDate.setTag(null);
        this.textviewUserName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 requests a full rebind; the constructor's call replaces the all-ones
                // start value with it.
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
        // Id 2 is the only variable this layout accepts; other ids return false, and a value of
        // the wrong type fails the cast.
        if (2 == variableId) {
            setMySubscriberModel((com.example.care24.bridge.viewmodel.MySubscribersViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMySubscriberModel(@Nullable com.example.care24.bridge.viewmodel.MySubscribersViewModel MySubscriberModel) {
        this.mMySubscriberModel = MySubscriberModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports property 2 to listeners, then requestRebind queues executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The parent was given zero local fields, so nothing is observed and no field change can
        // trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags while holding the lock lets a setter called mid-pass queue a
            // fresh pass rather than be lost.
            mDirtyFlags = 0;
        }
        com.example.care24.bridge.viewmodel.MySubscribersViewModel mySubscriberModel = mMySubscriberModel;
        java.lang.String mySubscriberModelPurchaseDate = null;
        java.lang.String mySubscriberModelName = null;
        java.lang.String stringValueOfMySubscriberModelPurchaseDate = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // For purchase date P the line reads "Purchase on :P", with no space after the
                // colon; with no model it reads "Purchase on :null".
                if (mySubscriberModel != null) {
                    // read mySubscriberModel.name
                    mySubscriberModelName = mySubscriberModel.getName();
                    // read mySubscriberModel.purchaseDate
                    mySubscriberModelPurchaseDate = mySubscriberModel.getPurchase_date();
                }


                // read ("Purchase on :") + (mySubscriberModel.purchaseDate)
                stringValueOfMySubscriberModelPurchaseDate = ("Purchase on :") + (mySubscriberModelPurchaseDate);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.purchaseDate, stringValueOfMySubscriberModelPurchaseDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textviewUserName, mySubscriberModelName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
