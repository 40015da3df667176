package com.example.care24.bridge.Custom;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Fragments.ChatsFragment;
import com.example.care24.bridge.Fragments.GroupsFragment;
import com.example.care24.bridge.Fragments.MeetingFragment;
import com.example.care24.bridge.Fragments.NewBroadcastFragment;
import com.example.care24.bridge.Fragments.ProfileFragment;

/**
 * The home screen's pages, one per tab: chats, groups, broadcast, meetings and profile. The
 * fragments are kept so that MainActivity can refresh them through the update calls.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final int tabCount;
    private final ChatsFragment chatsFragment = new ChatsFragment();
    private final GroupsFragment groupsFragment = new GroupsFragment();
    private final NewBroadcastFragment broadcastFragment = new NewBroadcastFragment();
    private final MeetingFragment meetingFragment = new MeetingFragment();
    private final ProfileFragment profileFragment = new ProfileFragment();

    public ViewPagerAdapter(MainActivity activity, FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return chatsFragment;
            case 1:
                return groupsFragment;
            case 2:
                return broadcastFragment;
            case 3:
                return meetingFragment;
            default:
                return profileFragment;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    // A list refresh reaches its fragment only once the fragment's view exists; the fragment loads
    // its list itself when the view is created.
    public void updateChatList() {
        if (chatsFragment.getView() != null) chatsFragment.updateChatList();
    }

    public void updateGroupList() {
        if (groupsFragment.getView() != null) groupsFragment.updateGroupList();
    }

    public void updateProfilePic(Bitmap bitmap) {
        profileFragment.setProfilePic(bitmap);
    }

    public void updateEmailId(String email) {
        profileFragment.setEmailId(email);
    }
}
