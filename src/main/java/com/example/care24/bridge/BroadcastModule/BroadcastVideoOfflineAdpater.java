/*
 * Lists recorded videos with a thumbnail, title and watch count, and opens a player for a tapped
 * row unless that video's watch limit is reached. The constructor fixes the limit, messages, event
 * id and dialog for the whole adapter, while each BroadcastVideoPojo carries its own count, URL,
 * id and watched position. A permitted tap starts ShowMediaActivity with these values as intent
 * extras and then dismisses the dialog that was passed in, so that dialog must be non-null.
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;

import java.util.ArrayList;

public class BroadcastVideoOfflineAdpater  extends RecyclerView.Adapter<BroadcastVideoOfflineAdpater.MyViewHolder>{
    private Context con;
    private ArrayList<BroadcastVideoPojo> broadcastVideoPojoArrayList;

    private Activity activity;
    /**
     * Kept as text and compared with each entry's watch_count by string equality, not as a number.
     */
    private String watch_limit;
    private String disclaimer_msg;
    private String watch_error_msg;
    private String eventid;

    private Dialog dialog;

    public BroadcastVideoOfflineAdpater(Context con, ArrayList<BroadcastVideoPojo> BroadcastVideoAllVideos, Activity activity, String watch_limit, String disclaimer_msg, String watch_error_msg, String eventid, Dialog dialog) {
        this.con = con;
        this.broadcastVideoPojoArrayList = BroadcastVideoAllVideos;
        this.activity = activity;
        this.watch_limit = watch_limit;
        this.disclaimer_msg = disclaimer_msg;
        this.watch_error_msg = watch_error_msg;
        this.eventid = eventid;
        this.dialog = dialog;

    }

    @NonNull
    @Override
    public BroadcastVideoOfflineAdpater.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.broadcast_offline_list_view, parent, false);
        return new BroadcastVideoOfflineAdpater.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final BroadcastVideoPojo pojo = broadcastVideoPojoArrayList.get(position);
        // The entry's url feeds both this thumbnail load and the "video_url" extra below.
        CommonUtils.glideImageUsingURL(con, pojo.getUrl(), holder.avatar, R.drawable.profile);
        holder.title.setText(pojo.getTitle());
        // For example, count "2" with limit "3" shows "Viewed 2/3" and keeps the icon visible.
        // Count "3" shows "Viewed 3/3" and hides it.
        holder.textviewDuration.setText("Viewed " + pojo.getWatch_count()+"/"+watch_limit);
        if(pojo.getWatch_count().equals(watch_limit)){
            holder.muteVideo.setVisibility(View.GONE);
        }
        else {
            holder.muteVideo.setVisibility(View.VISIBLE);
        }
        // Listeners are set on every bind and capture this row's entry, so a recycled row always
        // acts on its current video.
        holder.mainRelativeBOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked again at click time. When it is reached, the tap only shows
                // watch_error_msg and nothing is launched.
                if(pojo.getWatch_count().equals(watch_limit)) {
                    Toast.makeText(con, watch_error_msg, Toast.LENGTH_LONG).show();
                } else {
                    Intent vidIntent = new Intent(con, ShowMediaActivity.class);
                    vidIntent.putExtra("video_url",pojo.getUrl());
                    vidIntent.putExtra("v_id",pojo.getV_id());
                    vidIntent.putExtra("event_id",eventid);
                    // Passes the entry's stored watch position along, so the player receives how
                    // far this video was already watched.
                    vidIntent.putExtra("watched_duration",pojo.getWatch_duration());
                    vidIntent.putExtra("disclaimer",disclaimer_msg);
                    activity.startActivity(vidIntent);
                    // Called after startActivity, so the list dialog closes only when playback has
                    // been launched.
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return broadcastVideoPojoArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView title;
        private RelativeLayout mainRelativeBOV;
        private TextView textviewDuration;
        private ImageView muteVideo;
        private TextView duration;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageViewUserAvatarBOV);
            title = (TextView) itemView.findViewById(R.id.textviewUserNameBOV);
            mainRelativeBOV = (RelativeLayout) itemView.findViewById(R.id.mainRelativeBOV);
            textviewDuration = (TextView) itemView.findViewById(R.id.textviewDuration);
            muteVideo = (ImageView) itemView.findViewById(R.id.muteVideo);


        }
    }
}
