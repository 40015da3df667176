/*
 * Concrete binding for the create-broadcast layout that resolves every view once, at construction,
 * and passes each one into its parent's final fields. A static table maps view ids to slot
 * numbers. mapBindings walks the inflated tree and fills an array of 28 slots, with slot 0 holding
 * the root ScrollView, and the private constructor casts each slot to the type its field expects.
 * A single long, mDirtyFlags, guarded by the binding's own monitor, records pending work:
 * invalidateAll sets it, hasPendingBindings tests it and executeBindings clears it. setVariable
 * accepts one variable id and routes it to setCreatemodel.
 */
package com.example.care24.bridge.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.CreateBroadcastModel;

public class ActivityCreateBroadcastBindingImpl extends ActivityCreateBroadcastBinding  {

    /**
     * No included layouts are declared, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keyed by view id and valued by slot index in the bindings array; indexes run from 1 to 27,
     * leaving 0 for the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers must agree with the indexes the private constructor reads. For example,
        // broadcastTitle is put at 3 and bindings[3] is passed as the broadcastTitle argument, so
        // renumbering only one side would give a field the wrong view or throw ClassCastException.
        sViewsWithIds.put(R.id.view2, 1);
        // Keys come from two different R classes, and each key must equal the id carried by that
        // view in the inflated layout; otherwise its slot stays null.
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvNote, 2);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.broadcastTitle, 3);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.descTxt, 4);
        sViewsWithIds.put(R.id.textView3, 5);
        sViewsWithIds.put(R.id.textView4, 6);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvDate, 7);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvTime, 8);
        sViewsWithIds.put(R.id.textView7, 9);
        sViewsWithIds.put(R.id.textView8, 10);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvDuration, 11);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvSpeakercount, 12);
        sViewsWithIds.put(R.id.textView11, 13);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.broadcastTypeGroup, 14);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.publicRadio, 15);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.privateRadio, 16);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvSessionCharge, 17);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.createBtn, 18);
        sViewsWithIds.put(R.id.textView12, 19);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.videoTypeRadioGroup, 20);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnrecordedVideo, 21);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnLiveVideo, 22);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.paymentTypeContainer, 23);
        sViewsWithIds.put(R.id.payType, 24);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.paymentTypeRadioGroup, 25);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.payByAttendee, 26);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.payByMe, 27);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityCreateBroadcastBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings scans root for the ids in sViewsWithIds and returns 28 entries (slot 0 plus
        // ids 1 through 27), which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private ActivityCreateBroadcastBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order; for example, btnLiveVideo
        // reads slot 22 and the next argument, btnrecordedVideo, reads slot 21. A local field
        // count of 0 means no observable fields are registered.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (android.widget.RadioGroup) bindings[14]
            , (android.widget.RadioButton) bindings[22]
            , (android.widget.RadioButton) bindings[21]
            , (android.widget.Button) bindings[18]
            , (android.widget.EditText) bindings[4]
            , (android.widget.RadioButton) bindings[26]
            , (android.widget.RadioButton) bindings[27]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (android.widget.RadioGroup) bindings[25]
            , (android.widget.RadioButton) bindings[16]
            , (android.widget.RadioButton) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RadioGroup) bindings[20]
            , (android.view.View) bindings[1]
            );
        // The cast assumes the layout's root element is a ScrollView.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag after mapBindings has already read the tree.
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view so a later bind or getBinding on that
        // view finds it.
        setRootTag(root);
        // Marks the binding dirty and requests a rebind before any model has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locking on this keeps the write consistent with hasPendingBindings and executeBindings,
        // which lock the same monitor.
        synchronized(this) {
                // Replaces whatever flags were pending with the single bit 0x2. Traced from
                // construction: the field starts at all ones, becomes 0x2 here, then becomes 0
                // after executeBindings.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings through the library's rebind mechanism rather than running it
        // inline.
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
        if (5 == variableId) {
            setCreatemodel((CreateBroadcastModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Writes the parent's field only; mDirtyFlags is not touched and no rebind is requested.
     */
    public void setCreatemodel(@Nullable CreateBroadcastModel Createmodel) {
        this.mCreatemodel = Createmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
