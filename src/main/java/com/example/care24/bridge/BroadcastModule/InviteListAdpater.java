/*
 * Binds contacts into check-box rows for two modes picked by listStatus: "1" invites contacts, and
 * "2" picks speakers up to a limit read from each contact. Binding and the check-box listeners
 * share and update one selection state: a comma-wrapped id string, a list of selected ids, a list
 * of ids checked during this adapter's life and, in mode "2", a running speaker count. Rows are
 * read from filteredData, which ItemFilter replaces with the contacts whose names match. Callers
 * read the selection back through the getters. Each pojo's is_added or is_invited flag is written
 * back so that a rebound row shows its current check state.
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class InviteListAdpater extends RecyclerView.Adapter<InviteListAdpater.MyViewHolder> {
    private LayoutInflater mInflater;
    public boolean[] checkedHolder = new boolean[0];
    private ArrayList<InviatedContactPojo> contactList;
    private ArrayList<String> selectedUserIdsList;
    private String selectedId;
    private Context con;
    private String idCount;
    private Activity activity;
    private String listStatus;
    /**
     * Overwritten from each pojo bound in mode "2", so the limit in force is the one from the row
     * bound most recently.
     */
    private int speakerCountLimit;
    /**
     * Counts distinct speaker ids in selectedUserIdsList, in mode "2" only; both binding and
     * checking guard with contains() so the two stay in step.
     */
    private int speakerCount = 0;
    private ArrayList<String> newAddedUserIdList;
    /**
     * Starts as the same list object as contactList, so until a filter runs, rows index straight
     * into the caller's list.
     */
    private List<InviatedContactPojo> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar, speakerImage, paidStatus;
        private TextView username, sentInvitation, phoneNumber;
        private CheckBox inviteCheck;
        private RelativeLayout statusRealtive;

        public MyViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.imageViewUserAvatar);
            username = (TextView) view.findViewById(R.id.textviewUserName);
            inviteCheck = (CheckBox) view.findViewById(R.id.checkInvite);
            phoneNumber = (TextView) view.findViewById(R.id.textviewNumber);
            paidStatus = (ImageView) view.findViewById(R.id.paidStatus);
            speakerImage = (ImageView) view.findViewById(R.id.speakerImage);
            statusRealtive = (RelativeLayout) view.findViewById(R.id.statusRealtive);
        }
    }


    public InviteListAdpater(Context con,
                             ArrayList<InviatedContactPojo> contactList,
                             Activity activity,
                             String listStatus) {
        this.con = con;
        this.contactList = contactList;
        this.activity = activity;
        this.listStatus = listStatus;
        selectedUserIdsList = new ArrayList<>();
        newAddedUserIdList = new ArrayList<>();
        filteredData = contactList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_contact_list_view_broadcast, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The position indexes the filtered list, not contactList, so the same position can show a
        // different contact after filtering.
        final InviatedContactPojo pojo = filteredData.get(position);
        // Listeners are detached before the checked state is restored, so a recycled holder's old
        // listener cannot fire for this contact; the right listener is attached again at the end.
        holder.inviteCheck.setOnCheckedChangeListener(null);
        holder.inviteCheck.setOnClickListener(null);


        holder.username.setText(pojo.getName());
        Glide.with(con)
                .load(pojo.getAvatar())
                .fitCenter()
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.broadcast_deafault)
                .into(holder.avatar);

        holder.phoneNumber.setText(pojo.getCountryCode() + " " + pojo.getContactNumber());

        if (listStatus.equals("1")) {
            // An isPaid value other than "0" or "1" leaves the badge and status container as the
            // recycled row last had them.
            if (pojo.getIsPaid().equals("0")) {
                holder.paidStatus.setVisibility(View.GONE);
            } else {
                if (pojo.getIsPaid().equals("1")) {
                    holder.paidStatus.setVisibility(View.VISIBLE);
                    holder.paidStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.already_paid));
                    holder.statusRealtive.setVisibility(View.GONE);
                }
            }

            // For an uninvited contact, the paid badge is hidden again whatever the isPaid branch
            // above decided, and the status container and check box are shown.
            if (pojo.getIs_invited().equals("0")) {
                holder.inviteCheck.setChecked(false);
                holder.paidStatus.setVisibility(View.GONE);
                holder.statusRealtive.setVisibility(View.VISIBLE);
                holder.inviteCheck.setVisibility(View.VISIBLE);
            } else {
                if (pojo.getIs_invited().equals("1")) {
                    holder.inviteCheck.setChecked(true);
                    // Contacts already invited join selectedUserIdsList at bind time but not
                    // selectedId, so in mode "1" selectedId only holds ids the user checks;
                    // contains() keeps repeated scrolling from adding duplicates.
                    if(!selectedUserIdsList.contains(pojo.getId())) {
                        selectedUserIdsList.add(pojo.getId());
                    }
                    holder.paidStatus.setVisibility(View.GONE);
                    holder.inviteCheck.setVisibility(View.VISIBLE);
                    if (pojo.getIsPaid().equals("1")) {
                        holder.paidStatus.setVisibility(View.VISIBLE);
                        holder.paidStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.already_paid));
                        holder.statusRealtive.setVisibility(View.GONE);
                    } else {
                        if (pojo.getIsPaid().equals("0")) {
                            holder.paidStatus.setVisibility(View.GONE);
                            holder.statusRealtive.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }


        } else if (listStatus.equals("2")) {
            // getSpeakerCount() must hold a decimal integer, or Integer.valueOf throws
            // NumberFormatException while the row binds.
            speakerCountLimit = Integer.valueOf(pojo.getSpeakerCount());
            holder.inviteCheck.setVisibility(View.VISIBLE);

            holder.paidStatus.setVisibility(View.GONE);


            if (pojo.getIs_added().equals("0")) {
                holder.inviteCheck.setChecked(false);
                holder.inviteCheck.setVisibility(View.VISIBLE);
            } else {
                if (pojo.getIs_added().equals("1")) {
                    holder.inviteCheck.setChecked(true);

                    holder.paidStatus.setVisibility(View.VISIBLE);
                    // Scrolling an added speaker off screen and back binds it twice but counts it
                    // once, because its id is already in the list.
                    if(!selectedUserIdsList.contains(pojo.getId())){
                        speakerCount = speakerCount + 1;
                        selectedUserIdsList.add(pojo.getId());
                    }
                    holder.paidStatus.setImageResource(R.drawable.ic_speaker);
                    holder.inviteCheck.setVisibility(View.VISIBLE);

                    // selectedId is a comma-wrapped id list, e.g. ",12,34,"
                    if (TextUtils.isEmpty(selectedId)) {
                        selectedId = "," + pojo.getId() + ",";

                    } else {
                        if (!TextUtils.isEmpty(selectedId)
                                && !selectedId.contains("," + pojo.getId() + ",")) {
                            selectedId = selectedId + pojo.getId() + ",";
                        }
                    }
                }
            }
            holder.paidStatus.setVisibility(View.GONE);
        }


        // Already-invited rows in mode "1" get only a click listener, which sets the box back to
        // checked and shows a toast, so those invitations can't be undone from here.
        if (holder.inviteCheck.isChecked() && listStatus.equals("1")) {

            holder.inviteCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.inviteCheck.setChecked(true);
                    if(listStatus.equals("1")) {
                        Toast.makeText(con,"User already invited",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(con,"User already added as speaker.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (!holder.inviteCheck.isChecked() || listStatus.equals("2")) {

            holder.inviteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean swipe_status) {

                    if (swipe_status) {
                        // The id is recorded before the limit check; if the check is then
                        // rejected, setChecked(false) calls this listener again with false, which
                        // takes the id back out.
                        newAddedUserIdList.add(pojo.getId());
                        if (listStatus.equals("2")) {

                            // With a limit of 3, checking a fourth speaker while the count is 3 is
                            // rejected; at a count of 2 it is accepted and the count becomes 3.
                            if (speakerCountLimit == speakerCount) {
                                holder.inviteCheck.setChecked(false);
                                CommonUtils.showCenterToast(con,
                                        "You have set " + speakerCountLimit + " speakers for this Event.", Toast.LENGTH_LONG);
                            } else if (speakerCountLimit < speakerCount) {
                                holder.inviteCheck.setChecked(false);
                                CommonUtils.showCenterToast(con,
                                        "You have set " + speakerCountLimit + " speakers for this Event.", Toast.LENGTH_LONG);
                            } else if (speakerCountLimit > speakerCount) {
                                // Appending only ids not yet wrapped in commas keeps selectedId
                                // free of duplicates, e.g. ",12," becomes ",12,34," and checking
                                // 34 again leaves it unchanged.
                                if (TextUtils.isEmpty(selectedId)) {
                                    selectedId = "," + pojo.getId() + ",";
                                } else {
                                    if (!TextUtils.isEmpty(selectedId)) {
                                        if (!selectedId.contains("," + pojo.getId() + ",")) {
                                            selectedId = selectedId + pojo.getId() + ",";
                                        }
                                    }
                                }

                                // is_added is written when the pojo has it, otherwise is_invited,
                                // so a later rebind shows this row checked.
                                if (pojo.getIs_added() != null) {
                                    pojo.setIs_added("1");
                                } else {
                                    if (pojo.getIs_invited() != null) {
                                        pojo.setIs_invited("1");
                                    }
                                }
                                if (!selectedUserIdsList.contains(pojo.getId())) {
                                    speakerCount = speakerCount + 1;
                                    selectedUserIdsList.add(pojo.getId());
                                }
                                Logger.error("After select " + selectedId);
                            }
                        } else if (listStatus.equals("1")) {
                            // Mode "1" builds selectedId and the selected list the same way but
                            // applies no limit and keeps no count.
                            if (TextUtils.isEmpty(selectedId)) {
                                selectedId = "," + pojo.getId() + ",";
                            } else {
                                if (!TextUtils.isEmpty(selectedId)) {
                                    if (!selectedId.contains("," + pojo.getId() + ",")) {
                                        selectedId = selectedId + pojo.getId() + ",";
                                    }
                                }
                            }
                            if (!selectedUserIdsList.contains(pojo.getId())) {
                                selectedUserIdsList.add(pojo.getId());

                            }
                            if (pojo.getIs_added() != null) {
                                pojo.setIs_added("1");
                            } else {
                                if (pojo.getIs_invited() != null) {
                                    pojo.setIs_invited("1");
                                }
                            }
                            Logger.error("After select " + selectedId);
                        }
                    } else if (!swipe_status) {
                        // This is the uncheck path, reached by the user or by the rejected-check
                        // re-entry above.
                        Logger.error("After deselect " + selectedId);
                        if (selectedId.contains("," + pojo.getId() + ",")) {
                            // replaceAll treats its first argument as a regex; removing 12 from
                            // ",12,34," leaves ",34,", because the match is replaced by a single
                            // comma.
                            selectedId = selectedId.replaceAll("," + pojo.getId() + ",", ",");
                            Logger.error("After deselect " + selectedId);

                        }
                        // The count drops only if the id was really selected, so a rejected check,
                        // whose id was never added, leaves the count alone.
                        if (selectedUserIdsList.contains(pojo.getId())) {
                            selectedUserIdsList.remove(pojo.getId());
                            if (listStatus.equals("2")) {
                                speakerCount = speakerCount - 1;
                            }
                        }

                        if (newAddedUserIdList.contains(pojo.getId())) {
                            newAddedUserIdList.remove(pojo.getId());

                        }

                        // The flag is reset the same way it was set, so a rebind shows the row
                        // unchecked.
                        if (pojo.getIs_added() != null) {
                            pojo.setIs_added("0");
                        } else {
                            if (pojo.getIs_invited() != null) {
                                pojo.setIs_invited("0");
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Filters rows by contact name; changes to the selection are made by id, so selections survive
     * filtering.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring test, and an empty constraint keeps every
            // contact.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always filters the full contactList, not the previous result, so a shorter query
            // widens the list again.
            final List<InviatedContactPojo> list = contactList;

            int count = list.size();
            final ArrayList<InviatedContactPojo> nlist = new ArrayList<InviatedContactPojo>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread after performFiltering; swapping the list and then notifying
            // rebinds every visible row against the new positions.
            filteredData = (ArrayList<InviatedContactPojo>) results.values;
            notifyDataSetChanged();

        }

    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    /**
     * Null until a contact is selected in this session; otherwise a comma-wrapped list such as
     * ",12,34,".
     */
    public String getSelectedIds() {
        return selectedId;
    }

    /**
     * Returns the live field, so it reflects changes made by any later checks and unchecks.
     */
    public ArrayList<String> getSelectedUserIdsList() {
        return selectedUserIdsList;
    }

    private void createCheckedHolder() {

        checkedHolder = new boolean[getItemCount()];
    }

    public int getSpeakerCount() {
        return speakerCount;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Ids checked while this adapter was in use and not unchecked again, including ids checked
     * while the listener was attached.
     */
    public ArrayList<String> getNewAddedUserIdList() {
        return newAddedUserIdList;
    }
}
