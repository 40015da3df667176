/*
 * Binds participant rows for a meeting or broadcast list, showing avatar, name, number and a role
 * icon, and lets the viewer change a participant's state from the row. Each bind reads one
 * ActiveSpeakers entry and the adapter flags listType, host and isMeeting to pick icons, tints and
 * which controls are visible. Clicks on the audio, video and role icons flip string status fields
 * on the entry in place, retint the icon and send a notice through sendAdminMessages on the
 * hosting activity. That activity must be a MeetingActivity when isMeeting is true and a
 * BroadcastActivity otherwise, or the cast throws ClassCastException.
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.care24.bridge.Activity.MeetingActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.ArrayList;

public class ActiveSpeakerAdapter extends RecyclerView.Adapter<ActiveSpeakerAdapter.MyViewHolder> {
    /**
     * The constructor stores the caller's list reference. refreshList reorders this list in place,
     * and getItemCount reads its size.
     */
    private ArrayList<ActiveSpeakers> activeSpeakersList;
    private Context con;
    private Activity activity;
    /**
     * Compared with "1". Outside meetings, only that value lets a host see mute controls on
     * broadcasting entries and lets a viewer be promoted to broadcaster.
     */
    private String listType;
    /**
     * When false, mute controls stay hidden and role clicks in a meeting do nothing. Broadcast
     * role clicks do not check this flag.
     */
    private boolean host;
    private boolean isMeeting;

    public ActiveSpeakerAdapter(Context con, ArrayList<ActiveSpeakers> activeSpeakersList, Activity activity, String listType, boolean host, boolean isMeeting) {
        this.con = con;
        this.activity = activity;
        this.activeSpeakersList = activeSpeakersList;
        this.listType = listType;
        this.host = host;
        this.isMeeting = isMeeting;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.single_activeuser_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ActiveSpeakers pojo = activeSpeakersList.get(position);
        // With more than 10 entries, every row gets the local placeholder and no image is fetched.
        // With 10 or fewer, a non-empty avatar URL is loaded through Glide, and the placeholder
        // shows while it loads.
        if (activeSpeakersList.size() > 10) {
            holder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.profile));
        } else {
            if (!TextUtils.isEmpty(pojo.getAvatar())) {
                Glide.with(con).load(pojo.getAvatar()).fitCenter().centerCrop().dontAnimate().placeholder(R.drawable.profile).into(holder.avatar);
            } else {
                holder.avatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.profile));
            }
        }

        holder.username.setText(pojo.getName());
        holder.phoneNumber.setText(pojo.getNumber());
        // Rows are recycled and a state-"2" row hides this icon, so each bind resets it to visible
        // first. Later steps may hide or re-show it.
        holder.speakerImage.setVisibility(View.VISIBLE);
        // speakerState "1" shows the speaker icon in meetings, red for hosts and white for others,
        // and the broadcaster icon in broadcasts. State "2" hides the role and mute icons. Any
        // other value shows the viewer icon.
        if (pojo.getSpeakerState().equals("1")) {
            if (isMeeting) {
                holder.speakerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_speaker));
                if (pojo.getIsHost().equals("1")) {
                    holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                }
            } else {
                holder.speakerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_broadcaster));
            }
        } else if (pojo.getSpeakerState().equals("2")) {
            holder.username.setText(pojo.getName());
            holder.speakerImage.setVisibility(View.GONE);
            holder.muteAudio.setVisibility(View.GONE);
            holder.muteVideo.setVisibility(View.GONE);

        } else {
            holder.speakerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_viewer));
        }
        // && binds tighter than ||, so this reads (listType "1" and state "1" and host) or
        // (meeting and host). For example, a meeting host viewing a state-"2" row gets the mute
        // icons back even though the branch above hid them.
        if ((listType.equals("1")) && (pojo.getSpeakerState().equals("1")) && host || (isMeeting && host)) {
            holder.muteAudio.setVisibility(View.VISIBLE);
            holder.muteVideo.setVisibility(View.VISIBLE);
            // Status "0" tints the icon red. "1", null or any other value tints it white.
            if (pojo.getAudioStatus() != null && pojo.getAudioStatus().equals("0")) {
                holder.muteAudio.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
            } else {
                holder.muteAudio.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }
            if (pojo.getVideoStatus() != null && pojo.getVideoStatus().equals("0")) {
                holder.muteVideo.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
            } else {
                holder.muteVideo.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }

        } else {
            holder.muteAudio.setVisibility(View.GONE);
            holder.muteVideo.setVisibility(View.GONE);
        }
        // This runs after the state branches. A meeting host therefore always sees the role icon,
        // tinted by the co-host flag, even on state-"2" rows. For other viewers the earlier choice
        // stands.
        if (isMeeting && host) {
            holder.speakerImage.setVisibility(View.VISIBLE);
            if (pojo.getIsHost().equals("1")) {
                holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
            } else {
                holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }
        // The listener captures this row's entry and holder. It retints the icon at once and
        // writes the new status into the entry, so a later rebind shows the same tint.
        holder.muteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" counts as on. Null or "0" takes the else path, which resumes video and
                // sets status "1". The third argument to sendAdminMessages is "2" when pausing and
                // "1" when resuming.
                if (pojo.getVideoStatus() != null && pojo.getVideoStatus().equals("1")) {
                    holder.muteVideo.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
                    pojo.setVideoStatus("0");
                    if (isMeeting) {
                        ((MeetingActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME, PreferenceProvider.get("NAME") + " has paused your Video.", "2", pojo.getId());
                    } else {
                        ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME, PreferenceProvider.get("NAME") + " has paused your Video.", "2", pojo.getId());

                    }
                } else {
                    holder.muteVideo.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    pojo.setVideoStatus("1");
                    if (isMeeting) {
                        ((MeetingActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME, PreferenceProvider.get("NAME") + " has resumed your Video.", "1", pojo.getId());
                    } else {
                        ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME, PreferenceProvider.get("NAME") + " has resumed your Video.", "1", pojo.getId());

                    }
                }
            }
        });

        // Follows the same pattern as the video toggle but sends SPEAKERS_MUTE_UNMUTE. Muting
        // tints the icon red, which matches the bind rule for status "0".
        holder.muteAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pojo.getAudioStatus() != null && pojo.getAudioStatus().equals("1")) {
                    holder.muteAudio.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
                    pojo.setAudioStatus("0");
                    if (isMeeting) {
                        ((MeetingActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE, PreferenceProvider.get("NAME") + " has muted your Audio.", "2", pojo.getId());
                    } else {
                        ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE, PreferenceProvider.get("NAME") + " has muted your Audio.", "2", pojo.getId());
                    }
                } else {
                    holder.muteAudio.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    pojo.setAudioStatus("1");
                    if (isMeeting) {
                        ((MeetingActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE, PreferenceProvider.get("NAME") + " has unmuted your Audio.", "1", pojo.getId());
                    } else {
                        ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE, PreferenceProvider.get("NAME") + " has unmuted your Audio.", "1", pojo.getId());
                    }

                }
            }
        });
        holder.speakerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a broadcast, state "1" drops to viewer "0". State "0" rises to "1" only when
                // listType is "1". Both changes reset audio and video to "1", and any other state,
                // such as "2", changes nothing here.
                if (!isMeeting) {
                    if (pojo.getSpeakerState().equals("1")) {
                        holder.speakerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_viewer));
                        pojo.setSpeakerState("0");
                        pojo.setVideoStatus("1");
                        pojo.setAudioStatus("1");
                        ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_SWITCH_MODE, PreferenceProvider.get("NAME") + " has stopped your Broadcasting.", "2", pojo.getId());
                    } else if (pojo.getSpeakerState().equals("0")) {
                        if (listType.equals("1")) {
                            holder.speakerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_broadcaster));
                            pojo.setSpeakerState("1");
                            pojo.setVideoStatus("1");
                            pojo.setAudioStatus("1");
                            ((BroadcastActivity) activity).sendAdminMessages(MessageTypeKeys.SPEAKERS_SWITCH_MODE, PreferenceProvider.get("NAME") + " has enabled you as Broadcaster. You are live now on Broadcast.", "1", pojo.getId());
                        }
                    }
                    // Runs on every broadcast click, even when nothing changed, so the tapped
                    // entry always moves to the end of the list.
                    refreshList(pojo);
                } else if (isMeeting && host) {
                    if (pojo.getIsHost().equals("1")) {
                        pojo.setIsHost("0");
                        holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                        ((MeetingActivity) activity).sendAdminMessages("19", PreferenceProvider.get("NAME") + " has removed your Co-Host rights.", "1", pojo.getId());
                        CommonUtils.showCenterToast(activity, "You have removed Host rights of " + pojo.getName(), Toast.LENGTH_LONG);
                    } else {
                        pojo.setIsHost("1");
                        holder.speakerImage.setColorFilter(con.getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
                        ((MeetingActivity) activity).sendAdminMessages("19", PreferenceProvider.get("NAME") + " has  assigned you Co-Host rights.", "2", pojo.getId());
                        CommonUtils.showCenterToast(activity, "You have assigned Host rights to " + pojo.getName(), Toast.LENGTH_LONG);
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return activeSpeakersList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them instead of
     * calling findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView username;
        private TextView phoneNumber;
        private ImageView speakerImage;
        private ImageView muteAudio;
        private ImageView muteVideo;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageViewUserAvatar);
            username = (TextView) itemView.findViewById(R.id.textviewUserName);
            phoneNumber = (TextView) itemView.findViewById(R.id.textviewNumber);
            speakerImage = (ImageView) itemView.findViewById(R.id.speakerImage);
            muteAudio = (ImageView) itemView.findViewById(R.id.muteAudio);
            muteVideo = (ImageView) itemView.findViewById(R.id.muteVideo);
        }
    }

    /**
     * ArrayList.remove(Object) drops the first entry equal to pojo, and add then appends it,
     * moving the entry to the end. If pojo is absent, it is simply appended. notifyDataSetChanged
     * rebinds every row rather than animating the move.
     */
    public void refreshList(ActiveSpeakers pojo) {
        activeSpeakersList.remove(pojo);
        activeSpeakersList.add(pojo);
        notifyDataSetChanged();
    }
}
