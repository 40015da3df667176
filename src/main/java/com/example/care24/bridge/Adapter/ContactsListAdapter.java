/*
 * Shows a searchable contact list with each buddy's picture, name, and country code plus number.
 * The displayed list, filteredData, starts as the full list, and ItemFilter replaces it with the
 * buddies whose names contain the query, ignoring case. Binding and counting read only
 * filteredData. Tapping a row opens SingleChatActivity with the contact's name and buddy id, then
 * finishes the activity passed in.
 */
package com.example.care24.bridge.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.MyViewHolder>{

    private Context con;
    /**
     * Full list that the filter always searches, so clearing a query restores every contact.
     */
    private List<Buddy> contactsListArrayList;
    String timetable;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * The list binding and counting use, rather than contactsListArrayList.
     */
    private List<Buddy> filteredData = null;
    /**
     * Finished after a contact is tapped, so that screen leaves the back stack.
     */
    private Activity newActvity;



    public ContactsListAdapter(Activity newActvity,Context con, List<Buddy> contactsListArrayList) {
        this.con = con;
        this.contactsListArrayList = contactsListArrayList;
        this.newActvity = newActvity;
        // Shares the caller's list until the first filter run replaces it with a new one.
        filteredData=contactsListArrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        RoundedImageView contacts_profile;
        TextView contact_list_name,contact_list_number;
        RelativeLayout contacts_relative;
        public MyViewHolder(View view) {
            super(view);
            contacts_profile = view.findViewById(R.id.contacts_profile);
            contact_list_name = view.findViewById(R.id.contact_list_name);
            contact_list_number = view.findViewById(R.id.contact_list_number);
            contacts_relative = view.findViewById(R.id.contacts_relative);

        }

            @Override
        public void onClick(View view) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position refers to the filtered list, not the full one.
        final Buddy contactsList = filteredData.get(position);

        Typeface t = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Black.ttf");
        holder.contact_list_name.setTypeface(t);

        Typeface Tr = Typeface.createFromAsset(con.getAssets(),  "fonts/Roboto-Regular.ttf");
        holder.contact_list_number.setTypeface(Tr);
        CommonUtils.glideImageUsingURL(con, contactsList.getDp(), holder.contacts_profile,R.drawable.profile);

        holder.contact_list_name.setText(contactsList.getName());
        // Joined with a single space, so a country code "+1" and number "5550100" show as "+1
        // 5550100".
        holder.contact_list_number.setText(contactsList.getCountryCode()+" "+contactsList.getContactNumber());

        holder.contacts_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(con, SingleChatActivity.class);
                // Needed for startActivity when con is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", contactsList.getName());
                intent.putExtra("TO_BUDDY_ID",contactsList.getBuddyId());
                con.startActivity(intent);
                // Runs after startActivity, so pressing back from the chat skips the contact list.
                newActvity.finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the query and each name makes the match case-insensitive, and an
            // empty query keeps every contact.
            final String filterPattern = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final List<Buddy> list = contactsListArrayList;

            final int count = list.size();
            // Capacity equals the full count, since every contact could match.
            final ArrayList<Buddy> newList = new ArrayList<Buddy>(count);

            for (int i = 0; i < count; i++) {
                if ((list.get(i).getName().toLowerCase().contains(filterPattern))) {
                    newList.add(list.get(i));
                }
            }

            results.values = newList;
            results.count = newList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread; swapping the list and then notifying rebinds all rows to the
            // filtered positions.
            filteredData = (ArrayList<Buddy>) results.values;
            notifyDataSetChanged();
        }
    }



}
