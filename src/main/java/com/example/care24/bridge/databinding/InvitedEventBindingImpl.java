/*
 * Shows an invited event's host, title, type and time by copying four strings from a
 * MyBroadcastViewModel into text views. setMyeventmodel and invalidateAll set bits in mDirtyFlags
 * under the object lock and ask for a rebind. executeBindings later takes and clears those bits
 * and, if either is set, reads the getters and writes the texts. The bannerImage, button2 and view
 * fields are only located by id and get no data here.
 */
package com.example.care24.bridge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CustomImageView;
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel;

public class InvitedEventBindingImpl extends InvitedEventBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views found by id take slots 5 to 7 of the 8-slot array; slot 0 is the root and slots 1 to 4
    // hold the four text views.
    sViewsWithIds.put(R.id.bannerImage, 5);
    sViewsWithIds.put(R.id.button2, 6);
    sViewsWithIds.put(com.bridge.viztarInfotech.R.id.view, 7);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  // 0x1: myeventmodel changed, 0x2: rebind everything
  private long mDirtyFlags = -1L;

  public InvitedEventBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills an array of 8 slots, matching the highest index 7 used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private InvitedEventBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (CustomImageView) bindings[5]
        , (Button) bindings[6]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[4]
        , (View) bindings[7]
        );
    // Resets the tags of the root and the four text views once they have been located.
    this.eventHost.setTag(null);
    this.eventName.setTag(null);
    this.eventType.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvEventTime.setTag(null);
    setRootTag(root);
    // Schedules the first full pass, so the texts are written even if no model is set; until then
    // the field's initial -1 keeps every dirty bit set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 lies inside the 0x3 mask, so the next pass rewrites all four texts.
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
    // This binding accepts only variable id 1, against id 3 in the details screen binding; any
    // other id returns false.
    if (1 == variableId) {
      setMyeventmodel((MyBroadcastViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMyeventmodel(@Nullable MyBroadcastViewModel Myeventmodel) {
    this.mMyeventmodel = Myeventmodel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies listeners under the same id 1 that setVariable accepts, then schedules a single
    // pass rather than writing views now.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change ever causes a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing under the lock means a model set during this pass raises new bits and
    // gets its own pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String myEventModelEventType = null;
    MyBroadcastViewModel myEventModel = mMyeventmodel;
    java.lang.String myEventModelTxtHostname = null;
    java.lang.String myEventModelTxtTitle = null;
    java.lang.String myEventModelTxtEventtime = null;

    if ((dirtyFlags & 0x3L) != 0) {



      // Without a model the four strings stay null and every text view is given null.
      if (myEventModel != null) {
        // read myEventModel.eventType
        myEventModelEventType = myEventModel.getEventType();
        // read myEventModel.txtHostname
        myEventModelTxtHostname = myEventModel.getTxtHostname();
        // read myEventModel.txtTitle
        myEventModelTxtTitle = myEventModel.getTxtTitle();
        // read myEventModel.txtEventtime
        myEventModelTxtEventtime = myEventModel.getTxtEventtime();
      }
    }
    // eventType is shown as the raw model value, e.g. "1", with no private or public label and no
    // background change.
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventHost, myEventModelTxtHostname);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventName, myEventModelTxtTitle);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.eventType, myEventModelEventType);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEventTime, myEventModelTxtEventtime);
    }
  }
}
