/*
 * Holds the back end's request paths as string constants and getters, each relative to the
 * base_url string resource; only the wallet and shared-page addresses include base_url themselves.
 * Those two are built when the class is first initialised, reading the resource through
 * PreferenceProvider's stored context. The other constants are compile-time constants, so Java
 * inlines them where they are used, and reading them does not initialise this class. Touching
 * WALLETE_URL, SHARED_PAGE_URL or any getter does initialise it.
 */
package com.example.care24.bridge.utils;

import com.example.care24.bridge.R;

/**
 * Paths of the REST back end, relative to the base_url string resource that APIClient builds on.
 * WALLETE_URL is opened in a WebView rather than through Retrofit, so it carries the base URL.
 */
public class URLHelper {

    /* Broadcast events */
    public static final String CREATE_EVENT = "api/native/crud/create_event.php";
    public static final String CREATE_RECORDED_EVENT = "api/native/crud/create_recorded_event.php";
    public static final String MY_EVENT = "api/native/json/my_events.php";
    public static final String BOOKED_EVENT_API = "api/native/json/booked_events.php";
    public static final String INVITED_EVENT = "api/native/json/invited_events.php";
    public static final String PUBLIC_EVENTS_API = "api/native/json/public_events.php";
    public static final String RESCHEDULE_BROADCAST = "api/native/crud/reschedule_event.php";
    public static final String SUBSCRIBE_TO_INVITED_BROADCAST_API = "api/native/crud/subscribe_invited.php";
    public static final String SUBSCRIBE_TO_PUBLIC_BROADCAST_API = "api/native/crud/subscribe_public.php";
    public static final String GET_INVITE_LIST_API = "api/native/json/invite_list.php";
    public static final String INVITE_TO_BROADCAST_API = "api/native/crud/invite_users.php";
    public static final String GET_ADDED_SPEAKER_LIST_API = "api/native/json/speaker_list.php";
    public static final String ADD_SPEAKER_TO_BROADCAST_API = "api/native/crud/add_speakers.php";
    public static final String GET_SUBSCRIBER_DETAILS_API = "api/native/json/subscribers.php";
    public static final String SET_IS_STREAMING_API = "api/native/crud/set_event_streaming.php";
    public static final String CHECK_IS_STREAMING_API = "api/native/json/check_event_streaming.php";
    public static final String SEND_COMMENT_API = "api/native/crud/send_comment.php";
    public static final String UPDATE_TIME_ELASPED_API = "api/native/crud/event_time_elapsed.php";
    public static final String FETCH_MY_VIDEO_LIST = "api/native/json/event_recordings.php";

    /* Account */
    public static final String FETCH_USERDATA_API = "api/native/json/user_data.php";
    public static final String LOGOUT_API = "api/native/crud/web_logout.php";
    /**
     * PreferenceProvider.initialize must have run before this class is first initialised.
     * Otherwise getContext returns null, the getString call throws, and class initialisation
     * fails.
     */
    public static final String WALLETE_URL = PreferenceProvider.getContext().getString(R.string.base_url) + "api/native/wallet.php";
    /** The shared whiteboard or document page of a chat session, followed by the session's message id. */
    public static final String SHARED_PAGE_URL = PreferenceProvider.getContext().getString(R.string.base_url) + "api/native/shared_page.php?id=";

    /* Meetings */
    public static final String CHECK_MEETING_STATUS = "api/native/json/meeting_status.php";
    public static final String START_MEETING = "api/native/crud/start_meeting.php";
    public static final String JOIN_MEETING = "api/native/crud/join_meeting.php";
    public static final String SET_MEETING_STREAMING = "api/native/crud/set_meeting_streaming.php";
    public static final String UPDATE_MEETING_ELASPED_API = "api/native/crud/meeting_time_elapsed.php";
    public static final String SCHEDULE_MEETING = "api/native/crud/schedule_meeting.php";
    public static final String UPCOMING_MEETING = "api/native/json/upcoming_meetings.php";
    public static final String DELETE_MEETINGS_API = "api/native/crud/delete_meeting.php";

    /**
     * The getters return paths just as the constants do, but calling one initialises the class,
     * including the two base_url addresses above.
     */
    public static String getRegisterUser() {
        return "api/native/crud/register_user.php";
    }

    /** Takes the profile as form fields, or as a multipart upload with the picture in "image". */
    public static String getCreateUserApi() {
        // ContactsTest.registered posts firebase_userid, p_no, c_code and name to this same path
        // as form fields and expects HTTP 200.
        return "api/native/crud/create_user.php";
    }

    public static String getCorporateIDList() {
        return "api/native/json/corporate_list.php";
    }

    /**
     * Despite the setter-style name, this only returns a path and stores nothing.
     */
    public static String setCorporateIdUrl() {
        return "api/native/crud/set_corporate_id.php";
    }

    public static String getWebLoginUrl() {
        return "api/native/crud/web_login.php";
    }

    public static String getEventDetails() {
        return "api/native/json/event_details.php";
    }

    public static String getUploadGroupDpUrl() {
        return "api/native/crud/upload_group_dp.php";
    }

    public static String getUploadVideoUrl() {
        return "api/native/crud/upload_media.php";
    }
}
