package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.List;

/**
 * Rows of a group conversation: the sender's name for others' messages, the message text, and
 * for the user's own messages whether the write has reached Firebase.
 */
public class GroupMessageAdapter extends RecyclerView.Adapter<GroupMessageAdapter.MyViewHolder> {

    private Context con;
    public List<GroupMessages> messageList;

    public GroupMessageAdapter(Context con, List<GroupMessages> messageList) {
        this.con = con;
        this.messageList = messageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_message_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GroupMessages message = messageList.get(position);
        boolean isSelf = PreferenceProvider.get("FIREBASE_ID_TOKEN").equals(message.getFromId());
        holder.chat_row_text.setText(groupText(con, message.getMessage_type(), message.getMessage()));
        holder.chat_row_linear.setGravity(isSelf ? Gravity.END : Gravity.START);
        if (isSelf) {
            holder.chat_row_name.setVisibility(View.GONE);
            holder.chat_row_tick.setVisibility(View.VISIBLE);
            holder.chat_row_tick.setText(message.getSent_status() == 3 ? R.string.chat_tick_sent : R.string.chat_tick_sending);
        } else {
            holder.chat_row_name.setVisibility(View.VISIBLE);
            holder.chat_row_name.setText(message.getName());
            holder.chat_row_tick.setVisibility(View.GONE);
        }
    }

    /**
     * Group notices of shared documents and whiteboards (m_type 5 and 6) are stored as readable
     * text; every other type shows as in a one-to-one chat.
     */
    public static String groupText(Context con, int messageType, String message) {
        if (messageType == 5 || messageType == 6) {
            return message;
        }
        return SingleMessageAdapter.displayText(con, messageType, message);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chat_row_linear;
        TextView chat_row_name, chat_row_text, chat_row_tick;

        public MyViewHolder(View view) {
            super(view);
            chat_row_linear = view.findViewById(R.id.chat_row_linear);
            chat_row_name = view.findViewById(R.id.chat_row_name);
            chat_row_text = view.findViewById(R.id.chat_row_text);
            chat_row_tick = view.findViewById(R.id.chat_row_tick);
        }
    }
}
