/*
 * Shows recent chats. Each row has a bordered avatar, name, formatted last-message time, last
 * message text, an unread badge, pin and mute icons, and a highlighted background when the chat is
 * in selected_chatList. Tapping a row calls getBuddyUnreadMessages for that buddy and opens
 * SingleChatActivity with the chat's name as "title" and its buddy id as "TO_BUDDY_ID". Both lists
 * are held by reference, so selection changes made elsewhere appear only after the caller notifies
 * the adapter.
 */
package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.Recentchat;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.RoundedImageView;

import java.util.List;

public class ChatsListAdapter extends RecyclerView.Adapter<ChatsListAdapter.MyViewHolder>{

    public Context con;
    public List<Recentchat> chatsListArrayList;
    /**
     * Matched with List.contains, so Recentchat's equals decides which rows are highlighted.
     */
    public List<Recentchat> selected_chatList;
    public String timetable;

    public ChatsListAdapter(Context con, List<Recentchat> chatsListArrayList, List<Recentchat> selected_chatList) {
        this.con = con;
        this.chatsListArrayList = chatsListArrayList;
        this.selected_chatList = selected_chatList;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.chat_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Captured as final so the click listener opens the chat bound to this row, even if the
        // list changes later.
        final Recentchat chatsList = chatsListArrayList.get(position);

        Typeface t = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Black.ttf");
        holder.chat_list_name.setTypeface(t);

        Typeface Tr = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Regular.ttf");
        holder.chat_list_msg.setTypeface(Tr);
        holder.chat_list_time.setTypeface(Tr);

        // Border width and black color are set on every bind, so all avatars keep the same
        // outline.
        holder.profile.setBorderWidth(1);
        holder.profile.setBorderColor(Color.parseColor("#000000"));


        CommonUtils.glideImageUsingURL(con, chatsList.getDp(), holder.profile,R.drawable.profile);



        holder.chat_list_name.setText(chatsList.getName());
        // Formatted through the recent-chat date helper, separate from the call-log formatter.
        holder.chat_list_time.setText(CommonUtils.showRecentChatDate(chatsList.getLastmsg_timestamp()));
        holder.chat_list_msg.setText(chatsList.getLastMsg());
        holder.unreadmsg_count.setVisibility(View.GONE);

        // Only a positive count shows the badge: 3 shows "3", while 0 hides it.
        if(chatsList.getUnread_msg()>0){
            holder.unreadmsg_count.setVisibility(View.VISIBLE);
            holder.unreadmsg_count.setText(String.valueOf(chatsList.getUnread_msg()));
        }else{
            holder.unreadmsg_count.setVisibility(View.GONE);
        }

        holder.chats_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(con, SingleChatActivity.class);
                // A new-task flag lets startActivity work when con is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", chatsList.getName());
                intent.putExtra("TO_BUDDY_ID",chatsList.getBuddyId());
                AppDatabase db = AppDatabase.getAppDatabase(con);
                // Called with the buddy id before the chat opens; its return value is not used
                // here.
                DatabaseInitializer.getBuddyUnreadMessages(db,chatsList.getBuddyId());
                con.startActivity(intent);
            }
        });

        // Only the value 1 counts as pinned, and any other value hides the icon; the mute check
        // below follows the same rule.
        if(chatsList.getIs_pinned()==1){
            holder.pinned.setVisibility(View.VISIBLE);
        }else {
            holder.pinned.setVisibility(View.GONE);
        }

        if(chatsList.getIs_mute()==1){
            holder.mute_img.setVisibility(View.VISIBLE);
        }else {
            holder.mute_img.setVisibility(View.GONE);
        }

        // Both branches set a color so recycled holders never keep an earlier row's highlight.
        if(selected_chatList.contains(chatsListArrayList.get(position))){
            holder.chats_relative.setBackgroundColor(ContextCompat.getColor(con,R.color.list_item_selected_state));
        }else {
            holder.chats_relative.setBackgroundColor(ContextCompat.getColor(con,R.color.list_item_normal_state));
        }

    }

    @Override
    public int getItemCount() {
        // One row per recent chat.
        return chatsListArrayList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView profile;
        TextView chat_list_name,chat_list_time,chat_list_msg,unreadmsg_count;
        RelativeLayout chats_relative;
        ImageView pinned,mute_img;

        public MyViewHolder(View view) {
            super(view);
            profile = view.findViewById(R.id.profile);
            chat_list_name = view.findViewById(R.id.chat_list_name);
            chat_list_time = view.findViewById(R.id.chat_list_time);
            chat_list_msg = view.findViewById(R.id.chat_list_msg);
            unreadmsg_count = view.findViewById(R.id.unreadmsg_count);
            chats_relative = view.findViewById(R.id.chats_relative);
            pinned = view.findViewById(R.id.pinned);
            mute_img = view.findViewById(R.id.mute_img);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
