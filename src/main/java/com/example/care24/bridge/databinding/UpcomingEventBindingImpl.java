/*
 * Generated view binding for a layout with a ConstraintLayout root and six child views. The static
 * id table tells mapBindings which slot of a seven-slot array each child fills, and the private
 * constructor casts those slots into the base class's view fields. A 64-bit dirty-flag field,
 * guarded by the instance lock, records pending work; invalidateAll sets it and requests a rebind,
 * and executeBindings later reads and clears it without writing to any view.
 */
package com.example.care24.bridge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.UpcomingEventsViewModel;

public class UpcomingEventBindingImpl extends UpcomingEventBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child view's resource id to its slot in the bindings array; slot 0 is kept for
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bannerImage, 1);
        sViewsWithIds.put(R.id.button2, 2);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.view, 3);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.eventType, 4);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.eventName, 5);
        sViewsWithIds.put(R.id.eventHost, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public UpcomingEventBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 7 covers the root in slot 0 plus the six mapped children in slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private UpcomingEventBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed here is the number of observable local fields, so onFieldChange is never
        // given a field to handle.
        super(bindingComponent, root, 0
            , (com.example.care24.bridge.utils.CustomImageView) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root's tag keeps the layout's binding tag from staying on the view once it
        // is bound.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the all-ones value set by the field initializer, which runs before
                // the constructor body, so a new binding starts with only bit 0x2 pending.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is pending; reading under the lock matches the writes in
            // invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the generated id of the "upcomingmodel" variable
        if (6 == variableId) {
            // A value that is not an UpcomingEventsViewModel throws ClassCastException here; false
            // is returned for every other id, so the caller can see that the id is unknown.
            setUpcomingmodel((UpcomingEventsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUpcomingmodel(@Nullable UpcomingEventsViewModel Upcomingmodel) {
        // Stores the reference only; no dirty bit is set and no rebind is requested.
        this.mUpcomingmodel = Upcomingmodel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under one lock, so a concurrent invalidateAll is
            // either seen here or left pending for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
