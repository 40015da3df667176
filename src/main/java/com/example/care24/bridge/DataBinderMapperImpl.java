/*
 * Maps layout resource ids and view tags to the matching generated binding classes for nine
 * layouts. A static table turns each R.layout id into a local id from 1 to 9. getDataBinder
 * switches on that local id, checks the root view's tag, and constructs the binding. getLayoutId
 * does the reverse lookup, from tag string to resource id. convertBrIdToString turns BR ids back
 * into variable names. Layouts that are not in the table yield null or 0, so other mappers can
 * handle them.
 */
package com.example.care24.bridge;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.care24.bridge.databinding.ActivityCreateBroadcastBindingImpl;
import com.example.care24.bridge.databinding.ActivityCreateBroadcastTestBindingImpl;
import com.example.care24.bridge.databinding.ActivityShowEventDetailsBindingImpl;
import com.example.care24.bridge.databinding.ActivityShowMyEventDetailsBindingImpl;
import com.example.care24.bridge.databinding.InvitedEventBindingImpl;
import com.example.care24.bridge.databinding.MyEventBindingImpl;
import com.example.care24.bridge.databinding.MySubscriberBindingImpl;
import com.example.care24.bridge.databinding.UpcomingBindingImpl;
import com.example.care24.bridge.databinding.UpcomingEventBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means the
   * layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYCREATEBROADCAST = 1;

  private static final int LAYOUT_ACTIVITYCREATEBROADCASTTEST = 2;

  private static final int LAYOUT_ACTIVITYSHOWEVENTDETAILS = 3;

  private static final int LAYOUT_ACTIVITYSHOWEVENTLISTTEMP = 4;

  private static final int LAYOUT_ACTIVITYSHOWMYEVENTDETAILS = 5;

  private static final int LAYOUT_INVITEDEVENTSINGLEVIEW = 6;

  private static final int LAYOUT_SINGLEVIEWUPCOMINGEVENT = 7;

  private static final int LAYOUT_SUBSCRIBERVIEWDETAILS = 8;

  private static final int LAYOUT_UPCOMINGMEETINGSSINGLEVIEW = 9;

  /**
   * Filled once in the static block below. Each of the nine layouts maps to its local id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_broadcast, LAYOUT_ACTIVITYCREATEBROADCAST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_broadcast_test, LAYOUT_ACTIVITYCREATEBROADCASTTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_event_details, LAYOUT_ACTIVITYSHOWEVENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_event_list_temp, LAYOUT_ACTIVITYSHOWEVENTLISTTEMP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_my_event_details, LAYOUT_ACTIVITYSHOWMYEVENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.invited_event_single_view, LAYOUT_INVITEDEVENTSINGLEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.single_view_upcoming_event, LAYOUT_SINGLEVIEWUPCOMINGEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subscriber_view_details, LAYOUT_SUBSCRIBERVIEWDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upcoming_meetings_single_view, LAYOUT_UPCOMINGMEETINGSSINGLEVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.invited_event_single_view gives local id 6, while any unlisted layout
    // gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The generated root view carries a tag such as "layout/invited_event_single_view_0".
      // Without a tag the view cannot be matched, so this is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATEBROADCAST: {
          // The tag must equal the exact string; a known layout with any other tag throws
          // IllegalArgumentException naming the tag it received.
          if ("layout/activity_create_broadcast_0".equals(tag)) {
            return new ActivityCreateBroadcastBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_broadcast is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATEBROADCASTTEST: {
          if ("layout/activity_create_broadcast_test_0".equals(tag)) {
            return new ActivityCreateBroadcastTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_broadcast_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWEVENTDETAILS: {
          if ("layout/activity_show_event_details_0".equals(tag)) {
            return new ActivityShowEventDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_event_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWEVENTLISTTEMP: {
          // The activity_show_event_list_temp layout is bound with MyEventBindingImpl; the class
          // name does not follow the layout name.
          if ("layout/activity_show_event_list_temp_0".equals(tag)) {
            return new MyEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_event_list_temp is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWMYEVENTDETAILS: {
          if ("layout/activity_show_my_event_details_0".equals(tag)) {
            return new ActivityShowMyEventDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_my_event_details is invalid. Received: " + tag);
        }
        case  LAYOUT_INVITEDEVENTSINGLEVIEW: {
          if ("layout/invited_event_single_view_0".equals(tag)) {
            return new InvitedEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for invited_event_single_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SINGLEVIEWUPCOMINGEVENT: {
          if ("layout/single_view_upcoming_event_0".equals(tag)) {
            return new UpcomingEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for single_view_upcoming_event is invalid. Received: " + tag);
        }
        case  LAYOUT_SUBSCRIBERVIEWDETAILS: {
          if ("layout/subscriber_view_details_0".equals(tag)) {
            return new MySubscriberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for subscriber_view_details is invalid. Received: " + tag);
        }
        case  LAYOUT_UPCOMINGMEETINGSSINGLEVIEW: {
          if ("layout/upcoming_meetings_single_view_0".equals(tag)) {
            return new UpcomingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upcoming_meetings_single_view is invalid. Received: " + tag);
        }
      }
    }
    // Null signals that this mapper does not handle the layout, including when the layout id is
    // unknown.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays give null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still reaches return
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxes the resource id, or returns 0 when the tag is not one of the nine keys.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not 0 through 6, so unknown BR ids yield
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Registers the base-adapters mapper from the data-binding library, so layouts it handles are
    // resolved through it as well.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds the same seven ids as the BR class; the two must stay in step when variables change.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "myeventmodel");
      sKeys.put(2, "mySubscriberModel");
      sKeys.put(3, "mydetailsbind");
      sKeys.put(4, "upcomingmeeting");
      sKeys.put(5, "createmodel");
      sKeys.put(6, "upcomingmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag strings checked in getDataBinder; each key ends in "_0" and maps to
     * its R.layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_create_broadcast_0", com.example.care24.bridge.R.layout.activity_create_broadcast);
      sKeys.put("layout/activity_create_broadcast_test_0", com.example.care24.bridge.R.layout.activity_create_broadcast_test);
      sKeys.put("layout/activity_show_event_details_0", com.example.care24.bridge.R.layout.activity_show_event_details);
      sKeys.put("layout/activity_show_event_list_temp_0", com.example.care24.bridge.R.layout.activity_show_event_list_temp);
      sKeys.put("layout/activity_show_my_event_details_0", com.example.care24.bridge.R.layout.activity_show_my_event_details);
      sKeys.put("layout/invited_event_single_view_0", com.example.care24.bridge.R.layout.invited_event_single_view);
      sKeys.put("layout/single_view_upcoming_event_0", com.example.care24.bridge.R.layout.single_view_upcoming_event);
      sKeys.put("layout/subscriber_view_details_0", com.example.care24.bridge.R.layout.subscriber_view_details);
      sKeys.put("layout/upcoming_meetings_single_view_0", com.example.care24.bridge.R.layout.upcoming_meetings_single_view);
    }
  }
}
