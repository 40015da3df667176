package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.List;

/**
 * Rows of a one-to-one conversation: the message text, and for the user's own messages the tick
 * state (sending, sent, delivered, read).
 */
public class SingleMessageAdapter extends RecyclerView.Adapter<SingleMessageAdapter.MyViewHolder> {

    private Context con;
    public List<Singlemessage> messageList;

    public SingleMessageAdapter(Context con, List<Singlemessage> messageList) {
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
        Singlemessage message = messageList.get(position);
        boolean isSelf = message.getFromId().equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        holder.chat_row_name.setVisibility(View.GONE);
        holder.chat_row_text.setText(displayText(con, message.getMessage_type(), message.getMessage()));
        holder.chat_row_linear.setGravity(isSelf ? Gravity.END : Gravity.START);
        if (isSelf) {
            holder.chat_row_tick.setVisibility(View.VISIBLE);
            // Sent status 3 is set once the write reaches Firebase; the delivery and read times
            // come from the receiver's flags.
            if (message.getReadTimestamp() > 0) {
                holder.chat_row_tick.setText(R.string.chat_tick_read);
            } else if (message.getDeliveryTimestamp() > 0) {
                holder.chat_row_tick.setText(R.string.chat_tick_delivered);
            } else if (message.getSent_status() == 3) {
                holder.chat_row_tick.setText(R.string.chat_tick_sent);
            } else {
                holder.chat_row_tick.setText(R.string.chat_tick_sending);
            }
        } else {
            holder.chat_row_tick.setVisibility(View.GONE);
        }
    }

    /**
     * The text shown for a message: the message itself for text, a label for media, location and
     * shared-page messages.
     */
    public static String displayText(Context con, int messageType, String message) {
        switch (messageType) {
            case 2:
                return con.getString(R.string.chat_label_image);
            case 3:
                return con.getString(R.string.chat_label_video);
            case 4:
                return con.getString(R.string.chat_label_audio);
            case 11:
                return con.getString(R.string.chat_label_document);
            case 5:
                return con.getString(R.string.chat_label_collaborative_document);
            case 6:
                return con.getString(R.string.chat_label_whiteboard);
            case 7:
                return con.getString(R.string.chat_label_location);
            case 8:
                return con.getString(R.string.chat_label_live_location);
            case 9:
                return con.getString(R.string.chat_label_location_ended);
            default:
                return message;
        }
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
