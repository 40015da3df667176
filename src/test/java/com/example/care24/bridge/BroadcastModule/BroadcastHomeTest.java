/*
 * Opens the home screen's broadcast tab through Broadcasts.home and checks its menu: the tile
 * titles in order, and each tile after the first opening ShowEventListTempActivity with the tile's
 * title. After a switch to another tab and back, the menu must list each title once.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.ShowEventListTempActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The broadcast tab shows its menu tiles, each list tile opens its list; a recreated tab shows each tile once. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHomeTest {
    /**
     * Menu titles in display order; both tests compare the whole list, so adding or moving a tile
     * means changing this array.
     */
    private static final String[] TILES = {"Create Broadcast", "My Broadcast", "Booked Broadcast", "Invited Broadcast", "Public Broadcast"};

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void eachListTileOpensItsList() throws Exception {
        MainActivity main = Broadcasts.home("u-home-1", "Asha");
        assertEquals("Broadcast", ((android.widget.TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList(TILES), Broadcasts.column(Broadcasts.menu(main), R.id.tvTitle));
        // The loop starts at 1, so the first tile, which the test does not treat as a list, is
        // never tapped here.
        for (int i = 1; i < TILES.length; i++) {
            Broadcasts.tap(main, TILES[i]);
            ShowEventListTempActivity list = Broadcasts.opened(main, ShowEventListTempActivity.class);
            assertEquals(TILES[i], list.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void tabShownAgainListsEachTileOnce() throws Exception {
        MainActivity main = Broadcasts.home("u-home-2", "Ravi");
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(4).select();   // the pager drops the broadcast page's view
        TestApp.idle();
        // Tab 2 is the broadcast tab that Broadcasts.home selects; idling lets the page rebuild
        // its view before the titles are read.
        tabs.getTabAt(2).select();
        TestApp.idle();
        assertEquals(Arrays.asList(TILES), Broadcasts.column(Broadcasts.menu(main), R.id.tvTitle));
    }
}
