/*
 * Lists call-log rows. Each one looks up its Buddy by id in the app database to show the name and
 * picture. It also formats the timestamp and picks a direction arrow and a voice or video icon
 * from the row's status and message type. The lookup runs inside onBindViewHolder, so it repeats
 * for every row each time it is bound. Rows are shown in the order given and do nothing when
 * tapped.
 */
package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.CallLogsDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;

import java.util.List;

public class CallLogsAdapter extends RecyclerView.Adapter<CallLogsAdapter.MyViewHolder>{

    private Context con;
    /**
     * Displayed in the order supplied; the adapter neither sorts nor filters it.
     */
    private List<CallLogsDatabase> contactsListArrayList;

    String timetable;



    public CallLogsAdapter(Context con, List<CallLogsDatabase> contactsListArrayList) {
        this.con = con;
        this.contactsListArrayList = contactsListArrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView call_log_profile,call_send_receive_img,call_video_img;
        TextView call_log_name,call_log_time;
        RelativeLayout call_log_relative;
        public MyViewHolder(View view) {
            super(view);
            call_log_profile = view.findViewById(R.id.call_log_profile);
            call_log_name = view.findViewById(R.id.call_log_name);
            call_log_time = view.findViewById(R.id.call_log_time);
            call_log_relative = view.findViewById(R.id.call_log_relative);
            call_send_receive_img=view.findViewById(R.id.call_send_receive_img);
            call_video_img=view.findViewById(R.id.call_video_img);

        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_logs_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CallLogsDatabase contactsList = contactsListArrayList.get(position);

        Typeface t = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Black.ttf");
        holder.call_log_name.setTypeface(t);

        Typeface Tr = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Regular.ttf");
        holder.call_log_time.setTypeface(Tr);

        // Name and picture come from the Buddy table, not the log row, so a buddy's current
        // details show on every bind.
        AppDatabase db=AppDatabase.getAppDatabase(con);
        Buddy contacts = DatabaseInitializer.getBuddyDetailsFromID(db,contactsList.getBuddyId());

        holder.call_log_name.setText(contacts.getName());
        // The raw timestamp is handed to a call-log-specific formatter, separate from the one the
        // chat list uses.
        holder.call_log_time.setText(CommonUtils.convertTimestampToDateForCallLog(contactsList.getTs()));
        CommonUtils.glideImageUsingURL(con, contacts.getDp(), holder.call_log_profile,R.drawable.profile);

        // 1 = incoming, 2 = outgoing
        if(contactsList.getCall_status()==1){
            holder.call_send_receive_img.setImageResource(R.drawable.ic_arrow_down_incoming);
        }else if(contactsList.getCall_status()==2){
            holder.call_send_receive_img.setImageResource(R.drawable.ic_arrow_up_outgoing);
        }



        // message type 16 is a video call
        if(contactsList.getMessage_type()==16){
            holder.call_video_img.setImageResource(R.drawable.ic_videocam_primarycolor);
        }else {
            holder.call_video_img.setImageResource(R.drawable.ic_call_primarycolor);
        }

        // Reset on every bind so a recycled holder always starts from the normal background.
        holder.call_log_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.list_item_normal_state));

        // Setting even an empty listener makes the row clickable, but a tap performs no action.
        holder.call_log_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per log entry; an empty list shows nothing.
        return contactsListArrayList.size();
    }
}
