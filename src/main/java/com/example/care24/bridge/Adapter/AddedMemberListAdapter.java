/*
 * Shows chosen entries as rows with avatar and name, from either Buddy objects or ForwardListPojo
 * items. Which list is used depends on whichList. The second constructor fixes mode 3 (forward
 * items), and the first takes the mode from the caller. Binding and counting both branch on that
 * mode, and only the list for the active mode is set. In modes 1 and 3 a remove icon calls
 * remove_multiselect with the entry's id on the static instance of GroupAddMemberActivity or
 * ForwardMessageActivity, then refreshes every row.
 */
package com.example.care24.bridge.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.ForwardMessageActivity;
import com.example.care24.bridge.Activity.GroupAddMemberActivity;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Pojo.ForwardListPojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.RoundedImageView;

import java.util.List;

public class AddedMemberListAdapter extends RecyclerView.Adapter<AddedMemberListAdapter.MyViewHolder>{

    private Activity activity;
    private Context context;
    /**
     * Read only when whichList is not 3; the forward constructor leaves it null.
     */
    private List<Buddy> multiselect_list;
    /**
     * Read only when whichList is 3; the Buddy constructor leaves it null.
     */
    private List<ForwardListPojo> multiselect_forwardList;
    /**
     * Mode switch: 3 reads forward items, any other value reads buddies, and only 1 and 3 show the
     * remove icon.
     */
    private int whichList;


    public AddedMemberListAdapter(Activity activity, Context context, List<Buddy> multiselect_list,int whichlist) {
        this.activity = activity;
        this.multiselect_list = multiselect_list;
        this.context = context;
        this.whichList = whichlist;
    }

    /**
     * Because multiselect_list stays null here, every read of it is guarded by the whichList
     * check.
     */
    public AddedMemberListAdapter(Activity activity, Context mcontext, List<ForwardListPojo> multiselect_list) {
        this.activity = activity;
        this.multiselect_forwardList = multiselect_list;
        this.context = mcontext;
        this.whichList=3;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RoundedImageView contacts_profile;
        TextView contact_list_name;
        ImageView remove_member_iv;
        public MyViewHolder(View view) {
            super(view);

            contacts_profile = view.findViewById(R.id.contacts_profile);
            contact_list_name = view.findViewById(R.id.contact_list_name);
            remove_member_iv = view.findViewById(R.id.remove_member_iv);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.added_member_list_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position)
    {
        String avatar;
        String name;
        // Final so the click listener below can capture it. It comes from getId for forward items
        // and getBuddyId for buddies.
        final String finalBuddyId;
        // Reduces both item types to name, avatar and id, so the rest of binding is shared.
        if(this.whichList==3){


            final ForwardListPojo get_List = multiselect_forwardList.get(position);
            name = get_List.getName();
            avatar = get_List.getAvatar();
            finalBuddyId = get_List.getId();
        }else {
            final Buddy get_List = multiselect_list.get(position);
            name = get_List.getName();
            finalBuddyId = get_List.getBuddyId();
            avatar = get_List.getDp();
        }


        Typeface t = Typeface.createFromAsset(context.getAssets(),  "fonts/Roboto-Regular.ttf");
        holder.contact_list_name.setTypeface(t);

        CommonUtils.glideImageUsingURL(context, avatar, holder.contacts_profile,R.drawable.profile);

        holder.contact_list_name.setText(name);

        // only the group member selection (1) and the forward list (3) allow removing entries
        if(whichList==1 || whichList==3){
            holder.remove_member_iv.setVisibility(View.VISIBLE);

            // Set on every bind, replacing any listener left from the row this holder showed
            // before.
            holder.remove_member_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes through the activity's static field, which must hold a live
                    // instance. The adapter does not touch its own list, so the refresh below
                    // changes the screen only if that call altered the list passed in.
                    if(whichList==1) {
                        GroupAddMemberActivity.groupAddMemberActivity.remove_multiselect(finalBuddyId);
                    }else {
                        ForwardMessageActivity.forwardMessageActivity.remove_multiselect(finalBuddyId);
                    }
                    notifyDataSetChanged();
                }
            });
        }else {
            // Hidden explicitly so a recycled holder from a removable row does not keep its icon.
            holder.remove_member_iv.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Uses the same mode switch as binding, so the count always matches the list being
        // indexed.
        if(this.whichList==3) {
            return multiselect_forwardList.size();
        }else {
            return multiselect_list.size();
        }
    }


}
