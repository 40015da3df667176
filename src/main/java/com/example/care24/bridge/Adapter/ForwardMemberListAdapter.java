/*
 * Shows a searchable list of members as rows with avatar, name and status, marking which entries
 * are selected and which are already added. The adapter keeps the caller's lists rather than
 * copying them, and reads them again on every bind, so caller changes appear as rows are rebound.
 * getFilter hands out one ItemFilter, which builds the subset of memberArrayList whose names match
 * a query and swaps it into filteredData. filteredData then drives both getItemCount and
 * onBindViewHolder.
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

import com.example.care24.bridge.Pojo.ForwardListPojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ForwardMemberListAdapter extends RecyclerView.Adapter<ForwardMemberListAdapter.MyViewHolder> {

    /**
     * Full, unfiltered source that the filter reads; the adapter itself never changes it.
     */
    public List<ForwardListPojo> memberArrayList;
    /**
     * Rows currently shown. This starts as the same list object as memberArrayList and is replaced
     * by a new list each time a filter result is published, so bind positions index this list, not
     * memberArrayList.
     */
    public List<ForwardListPojo> filteredData;
    public Context con;
    public String timetable;
    /**
     * Entries the caller has marked; checked with contains on each bind to show or hide the tick
     * image.
     */
    public List<ForwardListPojo> selected_chatList;
    /**
     * Ids, compared with model.getId(), of members already present; their rows get the
     * wa_white_reply background and are made non-clickable.
     */
    public List<String> addedMemberList;


    public ForwardMemberListAdapter(Context con, List<ForwardListPojo> memberArrayList,List<ForwardListPojo> selected_chatList,List<String> addedMemberList) {
        this.con = con;
        this.memberArrayList = memberArrayList;
        this.selected_chatList = selected_chatList;
        this.addedMemberList = addedMemberList;
        this.filteredData = memberArrayList;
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

        ForwardListPojo model = filteredData.get(position);

        Typeface face_regular = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Black.ttf");
        holder.contact_list_name.setTypeface(face_regular);

        Typeface face_regular_2 = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Regular.ttf");
        holder.contact_list_number.setTypeface(face_regular_2);


        CommonUtils.glideImageUsingURL(con,model.getAvatar(),holder.contacts_profile, R.drawable.profile);

        holder.contact_list_name.setText(model.getName());

        holder.contact_list_number.setText(model.getStatus());

        // Visibility is set in both branches because holders are recycled; setting only VISIBLE
        // would leave a stale tick on a reused row.
        if (selected_chatList.contains(filteredData.get(position))) {

            holder.select_member_iv.setVisibility(View.VISIBLE);
        } else {

            holder.select_member_iv.setVisibility(View.GONE);
        }



        // Colour and clickable state are reset on every bind for the same recycling reason: a
        // holder first bound to an added member and then reused for another member returns to the
        // normal colour and becomes clickable again.
        if (addedMemberList.contains(model.getId())) {

            holder.contacts_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.wa_white_reply));
            holder.contacts_relative.setClickable(false);

        } else {
            holder.contacts_relative.setBackgroundColor(ContextCompat.getColor(con, R.color.list_item_normal_state));
            holder.contacts_relative.setClickable(true);
        }


    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    /**
     * Returns the same ItemFilter on every call, so all filter requests go through one instance.
     */
    public Filter getFilter() {
        return mFilter;
    }

    private ItemFilter mFilter = new ItemFilter();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView contacts_profile;
        TextView contact_list_name;
        TextView contact_list_number;
        ImageView select_member_iv;
        RelativeLayout contacts_relative;

        public MyViewHolder(View view) {
            super(view);

            contacts_profile = view.findViewById(R.id.contacts_profile);
            contact_list_name = view.findViewById(R.id.contact_list_name);
            contact_list_number = view.findViewById(R.id.contact_list_number);
            contacts_relative = view.findViewById(R.id.contacts_relative);
            select_member_iv = view.findViewById(R.id.select_member_iv);
        }

    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<ForwardListPojo> list = memberArrayList;

            int count = list.size();
            final ArrayList<ForwardListPojo> nlist = new ArrayList<>(count);

            ForwardListPojo listData;

            for (int i = 0; i < count; i++) {
                listData = list.get(i);
                if (listData.getName().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the new list replaces filteredData and notifyDataSetChanged
            // redraws every row, since no per-item difference is computed.
            filteredData = (ArrayList<ForwardListPojo>) results.values;
            notifyDataSetChanged();
        }

    }

}
