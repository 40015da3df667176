package zzrb;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.example.care24.bridge.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RbLayoutCheckTest {
    @Test
    public void inflateAll() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).get();
        a.setTheme(R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(a);
        FrameLayout parent = new FrameLayout(a);
        StringBuilder bad = new StringBuilder();
        int[] bind = {R.layout.activity_show_event_list_temp, R.layout.invited_event_single_view, R.layout.single_view_upcoming_event,
            R.layout.subscriber_view_details, R.layout.upcoming_meetings_single_view, R.layout.activity_show_event_details,
            R.layout.activity_show_my_event_details, R.layout.activity_create_broadcast, R.layout.activity_create_broadcast_test};
        for (int id : bind) {
            try {
                ViewDataBinding b = DataBindingUtil.inflate(inf, id, parent, false);
                if (b == null) throw new AssertionError("null binding");
                b.executePendingBindings();
                for (Class<?> c = b.getClass(); c != ViewDataBinding.class; c = c.getSuperclass())
                    for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                        if (!android.view.View.class.isAssignableFrom(f.getType())) continue;
                        f.setAccessible(true);
                        if (f.get(b) == null) bad.append(a.getResources().getResourceEntryName(id)).append(": null field ").append(f.getName()).append('\n');
                    }
                System.out.println("OK bind " + a.getResources().getResourceEntryName(id) + " -> " + b.getClass().getSimpleName());
            } catch (Throwable t) { bad.append(a.getResources().getResourceEntryName(id)).append(": ").append(t).append('\n'); t.printStackTrace(); }
        }
        int[] plain = {R.layout.activity_broadcast_chat, R.layout.message_single_view, R.layout.alert_mic_request, R.layout.single_activeuser_list_view,
            R.layout.broadcast_offline_list_view, R.layout.offline_broadcast_list, R.layout.single_contact_list_view_broadcast,
            R.layout.activity_invite_list_broadcast, R.layout.activity_show_media_broadcast, R.layout.activity_web_view_broadcast,
            R.layout.activity_my_player, R.layout.activity_schedule_meeting, R.layout.activity_upcoming, R.layout.activity_show_my_subscribers,
            R.layout.fragment_mmenu_option, R.layout.fragment_join_option, R.layout.alert_repeat_broadcast, R.layout.custom_alert_logout,
            R.layout.fragment_broadcast_menu_bottom_sheet, R.layout.broadcast_dashboard};
        for (int id : plain) {
            try { inf.inflate(id, parent, false); System.out.println("OK " + a.getResources().getResourceEntryName(id)); }
            catch (Throwable t) { bad.append(a.getResources().getResourceEntryName(id)).append(": ").append(t).append('\n'); }
        }
        System.out.println("BAD:\n" + bad);
    }
}
