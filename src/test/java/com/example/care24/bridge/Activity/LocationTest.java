package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Send the current and the live location from a chat; see a contact's live and ended location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void sendsCurrentLocationThenSharesLiveLocation() throws Exception {
        MainActivity home = home("uid-loc-1", "uid-loc-1b");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(12.5, 77.25));
        SingleChatActivity chat = openChat("uid-loc-1b");

        shadowOf(chat).clickMenuItem(R.id.chat_menu_location);
        MapsActivity map = TestApp.next(chat);
        map.findViewById(R.id.liCurrentLocation).performClick();
        assertTrue(map.isFinishing());
        JSONObject sent = lastMessageTo("uid-loc-1b");
        assertEquals(7, sent.getInt("m_type"));
        assertEquals("12.5_77.25", sent.getString("msg"));

        shadowOf(chat).clickMenuItem(R.id.chat_menu_location);
        map = TestApp.next(chat);
        map.findViewById(R.id.liLiveLocation).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.constrainTiming).getVisibility());
        map.findViewById(R.id.radioButtonFifteen).performClick();
        map.findViewById(R.id.sendLiveLocation).performClick();
        TestApp.idle();
        sent = lastMessageTo("uid-loc-1b");
        assertEquals(8, sent.getInt("m_type"));
        assertEquals("12.5_77.25_15", sent.getString("msg"));

        // The device's location service hands a fix to the app's pending intent.
        Intent fix = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Arrays.asList(location(12.6, 77.3))));
        home.getPendingIntent().send(app, 0, fix);
        TestApp.idle();
        Map<?, ?> geo = (Map<?, ?>) TestApp.read("geolocs/uid-loc-1");
        assertEquals(Arrays.asList(12.6, 77.3), geo.get("l"));
    }

    @Test
    public void showsContactsLiveLocationThenItsEnd() throws Exception {
        home("uid-loc-2", "uid-loc-2b");
        SingleChatActivity chat = openChat("uid-loc-2b");
        String liveId = receive("uid-loc-2", "uid-loc-2b", "{\"msg\":\"13.0_77.6_15\",\"m_type\":8,\"reply_to\":\"0\"}");

        TestApp.tapRow(chat.findViewById(R.id.chat_recycler), 0);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("showMap", 0));
        assertEquals(15, open.getLongExtra("endMin", 0));
        // The map (onMapReady: the contact's marker, then following geolocs/<contact>) needs Play
        // services' map delegate, which no device here provides; closing the screen must still work.
        ActivityController<MapsActivity> live = Robolectric.buildActivity(MapsActivity.class, open).setup();
        live.get().onBackPressed();
        live.pause().stop().destroy();

        receive("uid-loc-2", "uid-loc-2b", "{\"msg\":\"" + liveId + "\",\"m_type\":9,\"reply_to\":\"0\"}");
        TestApp.tapRow(chat.findViewById(R.id.chat_recycler), 0);
        open = shadowOf(chat).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("showMap", 0));
        assertEquals(13.0, open.getDoubleExtra("latitude", 0), 0);
        assertEquals(77.6, open.getDoubleExtra("longitude", 0), 0);
        // Play services hands the map in; Ravi has no picture, so his marker takes the default drawable
        List<Object[]> calls = new ArrayList<>();
        BitmapDescriptorFactory.zza(recorder(zze.class, calls));
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate.class, calls));
        ActivityController<MapsActivity> ended = Robolectric.buildActivity(MapsActivity.class, open).setup();
        ended.get().onMapReady(new GoogleMap(recorder(IGoogleMapDelegate.class, calls)));
        TestApp.waitUntil(() -> !calls(calls, "addMarker").isEmpty());
        assertEquals(1, calls(calls, "addMarker").size());
        MarkerOptions marker = (MarkerOptions) ((Object[]) calls(calls, "addMarker").get(0)[1])[0];
        assertEquals(new LatLng(13.0, 77.6), marker.getPosition());
        Object[] profileIcon = calls(calls, "zza").stream()
                .filter(c -> Arrays.asList((Object[]) c[1]).contains(R.drawable.profile)).findFirst().get();
        assertEquals(profileIcon[2], marker.getIcon().zzb());
        ended.pause().stop().destroy();
    }

    /** A Play services delegate that records each call (name, arguments, answer); interfaces answer with more of them. */
    private static <T> T recorder(Class<T> type, List<Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            Class<?> answerType = method.getReturnType();
            Object answer = answerType.isInterface() ? recorder(answerType, calls)
                    : answerType.isPrimitive() && answerType != void.class ? Array.get(Array.newInstance(answerType, 1), 0) : null;
            calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args, answer});
            return answer;
        }));
    }

    private static List<Object[]> calls(List<Object[]> calls, String name) {
        return calls.stream().filter(c -> c[0].equals(name)).collect(Collectors.toList());
    }

    /** What the contact's app writes for a message to me; returns its id. */
    private static String receive(String me, String from, String data) {
        String id = System.currentTimeMillis() + "-" + from;
        FirebaseDatabase.getInstance().getReference("user_messages").child(me).child(id).setValue(new MessagePojo(data, from, me));
        TestApp.idle();
        return id;
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Signs in, opens home from the launcher and registers the contact in the database stand-in. */
    private static MainActivity home(String me, String buddy) throws Exception {
        TestApp.signIn(me, "9" + Math.abs(me.hashCode() % 1000000000L), "Me");
        Map<String, Object> user = new HashMap<>();
        user.put("c_code", "+91");
        user.put("p_no", "9111111111");
        user.put("dp", "");
        user.put("name", "Ravi");
        FirebaseDatabase.getInstance().getReference("user").child(buddy).setValue(user);
        MainActivity home = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        TestApp.idle();
        return home;
    }

    private static SingleChatActivity openChat(String buddy) {
        return TestApp.launch(SingleChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("title", "Ravi").putExtra("TO_BUDDY_ID", buddy));
    }

    private static JSONObject lastMessageTo(String buddy) throws Exception {
        Map<?, ?> messages = (Map<?, ?>) TestApp.read("user_messages/" + buddy);
        assertNotNull(messages);
        String last = null;
        for (Object key : messages.keySet()) if (last == null || key.toString().compareTo(last) > 0) last = key.toString();
        return new JSONObject((String) ((Map<?, ?>) messages.get(last)).get("data"));
    }
}
