/*
 * Shows the user's recent one-to-one chats from the local database in a RecyclerView, or a "no
 * chats" text when there are none, and reloads them on every resume. A long press starts a
 * contextual action mode and puts the pressed chat into multiselect_list. Later taps and long
 * presses add or remove chats from that list. The menu's delete, mute and pin actions loop over
 * the selection, write each change through DatabaseInitializer, then finish the mode. Finishing
 * resets mActionMode, isMultiSelect and the selection, and refreshAdapter pushes the current lists
 * into the adapter so highlighted rows match the selection.
 */
package com.example.care24.bridge.Fragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.ChatsListAdapter;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.Recentchat;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends Fragment {

    RecyclerView chats_list_r_view;
    LinearLayoutManager mLayoutManager;
    List<Recentchat> chatsListArrayList;
    ChatsListAdapter chatsListAdapter;
    private TextView noChatTV;
    /**
     * Non-null only while the contextual menu is open; multi_select ignores taps when it is null.
     */
    public ActionMode mActionMode ;
    public MenuItem pinned_chat;
    public MenuItem mute_chat;
    /**
     * The current selection; the adapter holds a reference to it, and it is replaced by a new list
     * on each fresh long press and whenever the action mode ends.
     */
    List<Recentchat> multiselect_list;
    /**
     * True from the first long press until onDestroyActionMode; decides whether a tap toggles
     * selection.
     */
    boolean isMultiSelect = false;


    public static ChatsFragment newInstance(String param1, String param2) {
        ChatsFragment fragment = new ChatsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        chats_list_r_view = view.findViewById(R.id.chats_list_r_view);
        noChatTV = view.findViewById(R.id.noChatTV);

        // Both lists exist before updateChatList runs, so the adapter is never handed a null
        // selection list.
        chatsListArrayList = new ArrayList<>();
        multiselect_list = new ArrayList<>();

        // Fills the list now; onResume reloads it again after the view is shown.
        updateChatList();

        chats_list_r_view.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), chats_list_r_view
                                , new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Outside selection mode a tap does nothing here.
                if(isMultiSelect)
                    multi_select(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelect) {

                    // A long press outside selection mode starts a fresh selection that holds only
                    // the pressed chat.
                    multiselect_list = new ArrayList<>();
                    isMultiSelect = true;

                    multiselect_list.add(chatsListArrayList.get(position));


                    // Guards against starting a second action mode while one is already showing.
                    if (mActionMode == null) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        // Redraws the rows so the first selected chat shows as highlighted.
                        refreshAdapter();
                    }
                } else
                    multi_select(position);

            }
        }));

        return view;
    }


    /**
     * Replaces chatsListArrayList with the database result and builds a new layout manager and
     * adapter each time; a null or empty result only swaps the list for the placeholder text and
     * keeps the old adapter.
     */
    public void updateChatList(){
        chatsListArrayList = DatabaseInitializer.getAllRecentChat(AppDatabase.getAppDatabase(getActivity()));

        if(chatsListArrayList != null && chatsListArrayList.size() > 0){

            //If chats list is not null and not empty.
            chats_list_r_view.setVisibility(View.VISIBLE);
            noChatTV.setVisibility(View.GONE);

            mLayoutManager = new LinearLayoutManager(getContext());
            chats_list_r_view.setLayoutManager(mLayoutManager);

            // The adapter receives the same multiselect_list object, so rows can reflect the
            // current selection.
            chatsListAdapter = new ChatsListAdapter(getActivity(), chatsListArrayList, multiselect_list);
            chats_list_r_view.setAdapter(chatsListAdapter);
            chatsListAdapter.notifyDataSetChanged();
        }
        else{
            //If chats list is null or empty
            chats_list_r_view.setVisibility(View.GONE);
            noChatTV.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onResume() {
        Logger.error("Chat freagmnet on resume called");
        super.onResume();
        // Reloading on every resume picks up chats added or changed while the fragment was hidden.
        updateChatList();
    }

    @Override
    public void onPause() {
        Logger.error("Chat on Pause ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.error("Chat on onDestroy ");
        super.onDestroy();
    }


    /**
     * Toggles the chat at position and updates the menu, e.g. A selected, tap B gives size 2 (pin
     * hidden, "2 Selected"), tap B again gives size 1 (pin shown with A's icon), tap A gives size
     * 0 and finishes the mode.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {

            // contains and remove match entries through Recentchat.equals.
            if (multiselect_list.contains(chatsListArrayList.get(position)))
                multiselect_list.remove(chatsListArrayList.get(position));
            else
                multiselect_list.add(chatsListArrayList.get(position));


            // Pinning is offered only when exactly one chat is selected.
            if (multiselect_list.size() > 1) {
                pinned_chat.setVisible(false);
            } else if (multiselect_list.size() == 1) {
                pinned_chat.setVisible(true);
                // An is_pinned of 0 shows the pin icon and any other value shows unpin; the mute
                // icon follows the same rule using is_mute.
                pinned_chat.setIcon(multiselect_list.get(0).getIs_pinned() == 0 ? R.drawable.ic_pin : R.drawable.ic_unpin);
                mActionMode.getMenu().findItem(R.id.mute_op).setIcon(multiselect_list.get(0).getIs_mute() == 0 ? R.drawable.ic_mute_white : R.drawable.ic_unmute);
            }

            if (multiselect_list.size() > 0){
                mActionMode.setTitle(multiselect_list.size() + " Selected");
            }
            else
                mActionMode.finish();

            refreshAdapter();
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.chat_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


            // Stores the pin item in the field so multi_select can change its visibility and icon
            // later.
            pinned_chat = menu.findItem(R.id.pinned_chat);
            MenuItem delete_chat = menu.findItem(R.id.delete_op);
            MenuItem mute_chat = menu.findItem(R.id.mute_op);

            if (multiselect_list.size() > 1) {
                pinned_chat.setVisible(false);
                mute_chat.setVisible(false);
            } else if (multiselect_list.size() > 0) {

                pinned_chat.setVisible(true);
                mute_chat.setVisible(true);

                Recentchat chat = multiselect_list.get(0);


                if(chat.getIs_pinned() == 0)
                    pinned_chat.setIcon(R.drawable.ic_pin);
                else
                    pinned_chat.setIcon(R.drawable.ic_unpin);

                //muted or unmuted
                if(chat.getIs_mute() == 0)
                    mute_chat.setIcon(R.drawable.ic_mute_white);
                else
                    mute_chat.setIcon(R.drawable.ic_unmute);
            }

            // Returning false tells the framework the menu was not updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case  R.id.delete_op:
                        // The toast appears before the loop runs.
                        CommonUtils.showCenterToast(getContext(), "User Deleted",Toast.LENGTH_LONG);

                        if (multiselect_list.size() > 0) {
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                final Recentchat recentchat = multiselect_list.get(i);
                                final String bud_id = recentchat.getBuddyId();

                                DatabaseInitializer.deleteChat(AppDatabase.getAppDatabase(getActivity()), recentchat);
                                // Each buddy's conversation is removed using the stored
                                // FIREBASE_ID_TOKEN preference together with that buddy's id.
                                DatabaseInitializer.deleteConversation(AppDatabase.getAppDatabase(getActivity()), PreferenceProvider.get("FIREBASE_ID_TOKEN"), bud_id);

                            }

                            // Reloading drops the deleted rows; mode.finish then clears the
                            // selection.
                            updateChatList();
                        }
                    mode.finish();
                    return true;

                case  R.id.mute_op:

                    if (multiselect_list.size() > 0) {
                        for (int i = 0; i < multiselect_list.size(); i++) {
                            final Recentchat recentchat = multiselect_list.get(i);

                            //******MUTE LOGIC*******//
                            Buddy b = DatabaseInitializer.getBuddyDetailsFromID(FirebaseUpdaterHelper.getDb(),recentchat.getBuddyId());

                            //if buddy is unmuted.
                            if(b.getIs_mute() == 0){
                                b.setIs_mute(1);
                                recentchat.setIs_mute(1);
                                CommonUtils.showCenterToast(getActivity(), "Muted successfully.",Toast.LENGTH_LONG);
                            }

                            //if buddy is muted
                            else if (b.getIs_mute() == 1){
                                b.setIs_mute(0);
                                recentchat.setIs_mute(0);
                                CommonUtils.showCenterToast(getActivity(), "Unmuted successfully.",Toast.LENGTH_LONG);
                            }

                            DatabaseInitializer.updateBudddy(FirebaseUpdaterHelper.getDb(), b);
                            DatabaseInitializer.updateRecentChat(FirebaseUpdaterHelper.getDb(), recentchat);

                        }

                    }
                    mode.finish();
                    return true;


                case  R.id.pinned_chat:
                    CommonUtils.showCenterToast(getContext(), "User Pinned",Toast.LENGTH_LONG);

                    if (multiselect_list.size() > 0) {
                        for (int i = 0; i < multiselect_list.size(); i++) {
                            Recentchat recentchat = multiselect_list.get(i);

                            // Each selected chat flips on its own, so an is_pinned of 0 becomes 1
                            // and any other value becomes 0.
                            if(recentchat.getIs_pinned() == 0){
                                recentchat.setIs_pinned(1);
                                CommonUtils.showCenterToast(getContext(), "User Pinned",Toast.LENGTH_SHORT);
                            }
                            else{
                                recentchat.setIs_pinned(0);
                                CommonUtils.showCenterToast(getContext(), "User Unpinned",Toast.LENGTH_SHORT);
                            }

                            DatabaseInitializer.updateRecentChat(AppDatabase.getAppDatabase(getActivity()), recentchat);

                        }

                        // The reload and finish run only when something was selected.
                        updateChatList();
                        mode.finish();
                    }
                    return true;

                default:
                    // An unknown item closes the mode and reports it as not handled.
                    mode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every way the mode ends, including the back button, so selection state is
            // always reset here.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<>();
            refreshAdapter();
        }
    };

    /**
     * Reassigns both lists into the adapter because the fragment replaces them with new objects.
     * It needs chatsListAdapter to have been created by updateChatList.
     */
    public void refreshAdapter() {
        chatsListAdapter.selected_chatList = multiselect_list;
        chatsListAdapter.chatsListArrayList = chatsListArrayList;
        chatsListAdapter.notifyDataSetChanged();
    }

    public ActionMode getmActionMode() {
        return mActionMode;
    }
}
