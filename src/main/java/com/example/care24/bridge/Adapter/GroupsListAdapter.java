/*
 * Renders the user's groups as rows showing picture, name, last message, unread badge,
 * last-message time and mute icon, and opens the group's chat screen when a row is tapped. Each
 * bind reads one RecentGroups entry and sets every optional view in both branches, so a recycled
 * row never keeps another group's state. selected_group is read only during binding to choose a
 * highlighted background, so a caller that changes it sees the change only on rows that are
 * rebound.
 */
package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.care24.bridge.Activity.GroupChatActivity;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;

import java.util.List;

public class GroupsListAdapter extends RecyclerView.Adapter<GroupsListAdapter.MyViewHolder> {

    public List<RecentGroups> groupsListArrayList;
    private Context con;
    String timetable;
    /**
     * Compared with equals against each bound group; null means no row is highlighted.
     */
    public RecentGroups selected_group;

    public GroupsListAdapter(Context con, List<RecentGroups> groupsListArrayList) {
        this.con = con;
        this.groupsListArrayList = groupsListArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final RecentGroups group = groupsListArrayList.get(position);

        Typeface face_regular = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Black.ttf");
        holder.groups_list_name.setTypeface(face_regular);

        Typeface face = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Regular.ttf");
        holder.groups_last_msg.setTypeface(face);

        // Shows groupdeafault while the picture loads; dontAnimate turns off Glide's default
        // transition when the image arrives.
        Glide.with(con)
                .load(group.getDp())
                .fitCenter()
                .dontAnimate()
                .placeholder(R.drawable.groupdeafault)
                .into(holder.group_list_member_img);

        holder.groups_list_name.setText(group.getName());

        // A null or an empty last message both fall back to the fixed text "No Messages".
        if (group.getLastMsg() != null && !TextUtils.isEmpty(group.getLastMsg())) {

            holder.groups_last_msg.setText(group.getLastMsg());

        } else {

            holder.groups_last_msg.setText("No Messages");
        }

        // The badge appears only for a positive count: 3 shows "3", while 0 or a negative value
        // hides it.
        if(group.getUnread_msg() > 0) {

            holder.group_msg_count.setVisibility(View.VISIBLE);
            holder.group_msg_count.setText(String.valueOf(group.getUnread_msg()));
        } else {

            holder.group_msg_count.setVisibility(View.GONE);
        }

        // A timestamp of 0 or less hides the time view; a positive one is formatted by
        // CommonUtils.showRecentChatDate.
        if(group.getLastmsg_timestamp() > 0) {

            holder.group_lst_msg_time.setVisibility(View.VISIBLE);
            holder.group_lst_msg_time.setText(CommonUtils.showRecentChatDate(group.getLastmsg_timestamp()));
        } else {

            holder.group_lst_msg_time.setVisibility(View.GONE);
        }

        // Only the value 1 shows the mute icon; any other value hides it.
        if(group.getIs_mute() == 1) {

            holder.mute_img.setVisibility(View.VISIBLE);
        } else {

            holder.mute_img.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row opens the group it now shows,
        // reached through the final local group.
        holder.groups_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(con, GroupChatActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from con even when con is not an
                // Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chat screen receives the group's name, id and picture as extras under these
                // three keys.
                intent.putExtra("GROUP_NAME",group.getName());
                intent.putExtra("GROUP_ID",group.getGroupId());
                intent.putExtra("GROUP_DP",group.getDp());
                con.startActivity(intent);            }
        });

        // The background is set in both branches so a recycled row that was highlighted goes back
        // to the normal colour.
        if(selected_group!=null && selected_group.equals(group)) {

            holder.groups_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.list_item_selected_state));

        } else {

            holder.groups_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.list_item_normal_state));
        }


    }


    @Override
    public int getItemCount() {
        return groupsListArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView group_list_member_img;
        TextView groups_list_name;
        TextView groups_last_msg;
        RelativeLayout groups_relative;
        private TextView group_msg_count;
        private TextView group_lst_msg_time;
        ImageView mute_img;

        public MyViewHolder(View view) {
            super(view);
            group_list_member_img  = view.findViewById(R.id.group_list_member_img);
            groups_list_name = view.findViewById(R.id.group_name);
            groups_last_msg = view.findViewById(R.id.groups_last_msg);
            groups_relative = view.findViewById(R.id.groups_relative);
            group_msg_count = view.findViewById(R.id.group_msg_count);
            group_lst_msg_time  =  view.findViewById(R.id.group_lst_msg_time);
            mute_img = view.findViewById(R.id.mute_img);
        }

        @Override
        public void onClick(View view) {

        }


    }


}
