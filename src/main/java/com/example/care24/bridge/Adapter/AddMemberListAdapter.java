/*
 * Shows buddies as pickable rows for building a group, with a tick on those in the selected list.
 * When groupID is not "0", buddies whose ids are in the already-added list get a distinct,
 * non-clickable background. The displayed list, filteredData, starts as the full member list.
 * ItemFilter replaces it with the members whose names contain the query, ignoring case. Binding
 * and counting read only filteredData, so positions always refer to the current filtered view,
 * which getFilteredList exposes. The selection and already-added lists are held by reference and
 * only read here, so callers change them and then notify the adapter.
 */
package com.example.care24.bridge.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AddMemberListAdapter extends RecyclerView.Adapter<AddMemberListAdapter.MyViewHolder>{

    public Context con;
    /**
     * Full unfiltered list; every filter pass searches this rather than the previous result, so
     * widening a query brings back entries it had hidden.
     */
    public List<Buddy> memberArrayList;
    /**
     * Tested with List.contains, which uses equals, so Buddy's equality decides which rows get the
     * tick.
     */
    public List<Buddy> selected_chatList;
    /**
     * Holds buddy id strings, matched against getBuddyId rather than against Buddy objects.
     */
    public List<String> alreadyAddedMemberList;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Starts as the same reference as memberArrayList and is swapped for a new list after each
     * filter run, after which the two no longer share changes.
     */
    private List<Buddy> filteredData = null;
    public String groupID;

    public String timetable;

    public AddMemberListAdapter(Context con, List<Buddy> memberArrayList,List<Buddy> selected_memberList,List<String> alreadyAddedMemberList,String groupID) {
        this.con = con;
        this.memberArrayList = memberArrayList;
        this.selected_chatList = selected_memberList;
        this.alreadyAddedMemberList = alreadyAddedMemberList;
        this.groupID = groupID;
        filteredData=memberArrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RoundedImageView contacts_profile;
        TextView contact_list_name,contact_list_number;
        RelativeLayout contacts_relative;
        ImageView select_member_iv;
        public MyViewHolder(View view) {
            super(view);

            contacts_profile = view.findViewById(R.id.contacts_profile);
            contact_list_name = view.findViewById(R.id.contact_list_name);
            contact_list_number = view.findViewById(R.id.contact_list_number);
            contacts_relative = view.findViewById(R.id.contacts_relative);
            select_member_iv = view.findViewById(R.id.select_member_iv);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_member_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Position indexes filteredData, so code mapping a position back to a buddy must go
        // through getFilteredList, not memberArrayList.
        final Buddy contactsList = filteredData.get(position);

        Typeface t = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Black.ttf");
        holder.contact_list_name.setTypeface(t);

        Typeface Tr = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Regular.ttf");
        holder.contact_list_number.setTypeface(Tr);

        CommonUtils.glideImageUsingURL(con, contactsList.getDp(), holder.contacts_profile,R.drawable.profile);

        holder.contact_list_name.setText(contactsList.getName());
        holder.contact_list_number.setText(contactsList.getContactNumber());


        // Both branches set visibility because holders are recycled and would otherwise keep the
        // tick of the row they showed before.
        if(selected_chatList.contains(filteredData.get(position))){
            holder.select_member_iv.setVisibility(View.VISIBLE);
        }else {
            holder.select_member_iv.setVisibility(View.GONE);
        }

        // "0" means no existing group, so there are no already added members to mark
        if(!groupID.equals("0")) {
        // When groupID is "0" this block is skipped, so background and clickability stay as the
        // layout or a recycled row left them.
        if(alreadyAddedMemberList.contains(contactsList.getBuddyId())){
                holder.contacts_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.wa_white_reply));
                holder.contacts_relative.setClickable(false);
            }else{
                holder.contacts_relative.setBackgroundColor(ContextCompat.getColor(con,R.color.list_item_normal_state));
                holder.contacts_relative.setClickable(true);
            }
        }

    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public Filter getFilter()
    {
        return mFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * list swap and the notify happen where RecyclerView needs them.
     */
    private class ItemFilter extends Filter
    {
        @Override
        protected Filter.FilterResults performFiltering( CharSequence constraint)
        {
            // Lowercasing both sides makes the match case-insensitive: "an" keeps "Anand" and
            // "Joanna". An empty query keeps every member, since every string contains "".
            final String filterPattern = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final List<Buddy> list = memberArrayList;

            final int count = list.size();
            // Sized to the member count, because at most every member can match.
            final ArrayList<Buddy> newList = new ArrayList<Buddy>(count);

            for (int i = 0; i < count; i++)
            {
                if ((list.get(i).getName().toLowerCase().contains(filterPattern)))
                {
                    newList.add(list.get(i));
                }
            }

            results.values = newList;
            results.count = newList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results)
        {
            // Replacing the list and then notifying rebinds every row against the new positions.
            filteredData = (ArrayList<Buddy>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so a later filter run swaps in a different list object.
     */
    public List<Buddy> getFilteredList()
    {
        return filteredData;
    }

}
