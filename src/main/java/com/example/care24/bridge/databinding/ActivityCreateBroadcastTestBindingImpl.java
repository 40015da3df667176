/*
 * Concrete binding for the test create-broadcast layout that looks up all views once and hands
 * them to the parent's final fields. The static id table assigns each view a slot from 1 to 29.
 * mapBindings fills a 30-entry array from the inflated tree, with slot 0 for the root ScrollView,
 * and the private constructor casts each slot into place. Pending work is tracked in the long
 * mDirtyFlags under the binding's own lock: invalidateAll sets it, hasPendingBindings checks it
 * and executeBindings clears it. setVariable recognises a single variable id and forwards it to
 * setCreatemodel.
 */
package com.example.care24.bridge.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.viewmodel.CreateBroadcastModel;

public class ActivityCreateBroadcastTestBindingImpl extends ActivityCreateBroadcastTestBinding  {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array; slots 1 to 29 are used and 0 belongs to
     * the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Every slot here must match the index read in the private constructor. For example,
        // isOpenMeeting is slot 25 and bindings[25] is cast to Switch for the isOpenMeeting
        // argument, so changing a number on only one side breaks the mapping or the cast.
        sViewsWithIds.put(R.id.view2, 1);
        // Keys mix two R classes; each key must equal the id the inflated view really has, or that
        // slot stays null.
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvNote, 2);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.broadcastTitle, 3);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.descTxt, 4);
        sViewsWithIds.put(R.id.textView3, 5);
        sViewsWithIds.put(R.id.textView4, 6);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvDate, 7);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvTime, 8);
        sViewsWithIds.put(R.id.textView11, 9);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.broadcastTypeGroup, 10);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.publicRadio, 11);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.privateRadio, 12);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.paymentTypeContainer, 13);
        sViewsWithIds.put(R.id.payType, 14);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.paymentTypeRadioGroup, 15);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.payByAttendee, 16);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.payByMe, 17);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.durationContainer, 18);
        sViewsWithIds.put(R.id.textView7, 19);
        sViewsWithIds.put(R.id.textView8, 20);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvDuration, 21);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvSpeakercount, 22);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.tvSessionCharge, 23);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.createBtn, 24);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.isOpenMeeting, 25);
        sViewsWithIds.put(R.id.textView12, 26);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.videoTypeRadioGroup, 27);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnrecordedVideo, 28);
        sViewsWithIds.put(com.bridge.viztarInfotech.R.id.btnLiveVideo, 29);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityCreateBroadcastTestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is slot 0 plus the 29 ids in sViewsWithIds; mapBindings returns that many entries for
        // the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private ActivityCreateBroadcastTestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter list, not slot numbers; for example,
        // btnLiveVideo takes slot 29 and btnrecordedVideo takes slot 28, while durationContainer
        // takes slot 18. A local field count of 0 registers no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (android.widget.RadioGroup) bindings[10]
            , (android.widget.RadioButton) bindings[29]
            , (android.widget.RadioButton) bindings[28]
            , (android.widget.Button) bindings[24]
            , (android.widget.EditText) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.Switch) bindings[25]
            , (android.widget.RadioButton) bindings[16]
            , (android.widget.RadioButton) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.RadioGroup) bindings[15]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[21]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[23]
            , (android.widget.EditText) bindings[22]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RadioGroup) bindings[27]
            , (android.view.View) bindings[1]
            );
        // The cast requires the layout's root element to be a ScrollView.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Removes the tag from the root once mapBindings has finished reading the tree.
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so bind or getBinding on that view can retrieve
        // it later.
        setRootTag(root);
        // Sets the dirty flag and asks for a rebind before any model has been assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Uses the same monitor as hasPendingBindings and executeBindings, so the three never see
        // a half-updated flag value.
        synchronized(this) {
                // Overwrites all pending flags with 0x2; the sequence runs from all ones at field
                // initialisation, to 0x2 here, to 0 after executeBindings.
                mDirtyFlags = 0x2L;
        }
        // Asks the library to run executeBindings later instead of binding immediately.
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
     * Assigns the parent's field and nothing else; the flags stay as they are and no rebind is
     * scheduled.
     */
    public void setCreatemodel(@Nullable CreateBroadcastModel Createmodel) {
        this.mCreatemodel = Createmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields registered, a field change never triggers a rebind.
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
