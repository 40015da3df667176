/*
 * Shows broadcast chat messages as rows of "sender : message", bound by position from the list
 * passed in. When the sender's name equals the stored NAME preference, the name is replaced with
 * "Me :".
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Pojo.BroadcastMessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<BroadcastMessagePojo> messageList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText, messageText;

        public MyViewHolder(View view){
            super(view);
            nameText = (TextView) view.findViewById(com.bridge.viztarInfotech.R.id.nameText);
            messageText = (TextView) view.findViewById(R.id.messageText);
        }
    }

    /**
     * Keeps a reference to the caller's list, so messages appended there appear once the caller
     * notifies the adapter.
     */
    public MessageListAdapter(Context context,
                    ArrayList<BroadcastMessagePojo> messageList,
                    Activity activity){
        this.context = context;
        this.messageList =messageList;
        this.activity =activity;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_single_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BroadcastMessagePojo pojo =messageList.get(position);
        // Matching is by display name only, so any message whose name equals the stored NAME value
        // is labelled as the user's own.
        if(pojo.getName().equals(PreferenceProvider.get("NAME"))){
            holder.nameText.setText("Me :");
        } else {
            holder.nameText.setText(pojo.getName()+" :");
        }
        holder.messageText.setText(pojo.getMessage());
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

}
