/*
 * Tests the demo tab, page 2 of the main pager, against a served feed, stored rows with no
 * connection, a feed with a non-numeric id, and leaving the screen early. openDemoTab keeps the
 * controller in main so a test can later pause, stop and destroy that activity. demos() clears the
 * static DemoFragment.listView before opening, so the wait only succeeds on the new list. A played
 * demo's sequence is saved as demo_ followed by its id and .txt, and a saved file lets the player
 * start offline.
 */
package com.pritatia.showsync.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatia.Engine;
import com.pritatia.R;
import com.pritatia.main.MainActivity;
import com.pritatia.showsync.demo.main.DemoFragment;
import com.pritatia.showsync.demo.main.DemoList;
import com.pritatia.showsync.demo.main.DemoSQLiteHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    private ActivityController<MainActivity> main;

    /** Opens the main screen as a user does and turns to the demo tab. */
    private void openDemoTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.main_pager)).setCurrentItem(2);
    }

    private ListView demos() {
        DemoFragment.listView = null;
        openDemoTab();
        Engine.until(() -> DemoFragment.listView != null && DemoFragment.listView.getAdapter() != null);
        return DemoFragment.listView;
    }

    @Test
    public void theFeedIsStoredListedAndATappedDemoPlaysWithItsOwnTitle() throws Exception {
        HttpServer server = Engine.serve();
        try {
            ListView list = demos();
            assertEquals(3, new DemoSQLiteHelper(app).getAllDemo().size());
            // A row reads artist, song name and promo URL, joined by " | ".
            assertEquals("Northbound | Frost | promo.example/3", Engine.row(list, 0));

            Engine.click(list, 0);
            // The player gets the demo's id and song name, and the downloaded demo_3.txt must
            // equal the served sequence file.
            Intent player = Engine.player(app, "3");
            assertEquals("3", player.getStringExtra("SEQUENCE_ID"));
            assertEquals("Frost", player.getStringExtra("SEQUENCE_TITLE"));
            assertEquals(Engine.text(new File("sequence/demo/3_demo.txt")), Engine.text(app.getFileStreamPath("demo_3.txt")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineTheStoredRowsAreListedAndASavedSequenceStillPlays() throws Exception {
        DemoSQLiteHelper db = new DemoSQLiteHelper(app);
        db.createDemo(1, "First Artist", "First", "", "", "", "");
        db.createDemo(2, "Second Artist", "Second", "", "", "", "");
        ListView list = demos();
        // The row with id 2 is listed first, above the row with id 1; its empty promo URL leaves
        // the last field blank.
        assertEquals("Second Artist | Second | ", Engine.row(list, 0));

        // Row 1 is the id 1 demo; with no saved file and no connection, the tap must end in a
        // toast and start nothing.
        Engine.click(list, 1);
        Engine.until(() -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With demo_1.txt saved, the same tap must start the player with id 1 and its title.
        try (FileOutputStream saved = app.openFileOutput("demo_1.txt", 0)) {
            saved.write("[]".getBytes());
        }
        Engine.click(list, 1);
        Intent player = Engine.player(app, "3");
        assertEquals("1", player.getStringExtra("SEQUENCE_ID"));
        assertEquals("First", player.getStringExtra("SEQUENCE_TITLE"));
    }

    @Test
    public void anEntryWithANonNumericIdEndsTheRefillAfterTheEntriesBeforeIt() throws Exception {
        // A template with two %s slots, for the id and the song name; the second entry's id "two"
        // is not numeric.
        String entry = "{\"demo_id\":\"%s\",\"demo_artist\":\"A\",\"demo_songname\":\"%s\",\"demo_songurl\":\"\","
                + "\"demo_imgurl\":\"\",\"demo_sequrl\":\"\",\"demo_promourl\":\"\"}";
        HttpServer server = Engine.serve("feed/demo.json",
                "[" + String.format(entry, "1", "Kept") + "," + String.format(entry, "two", "Rejected") + "]");
        try {
            openDemoTab();
            // Exactly one stored row means the entry before the bad id was kept and the bad entry
            // was not.
            Engine.until(() -> new DemoSQLiteHelper(app).getAllDemo().size() == 1);
            assertEquals("Kept", ((DemoList) new DemoSQLiteHelper(app).getAllDemo().get(0)).getDemoSongName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void leavingBeforeTheListsOrADownloadArriveCancelsThemAndStopsTheirThreads() throws Exception {
        // Counts Engine's request threads before anything opens, so each step can be checked
        // against this baseline.
        long before = Engine.requestThreads();
        openDemoTab();
        main.pause().stop().destroy();
        // Destroying the activity before the feeds arrive must bring the thread count back to the
        // baseline or below.
        Engine.until(() -> Engine.requestThreads() <= before);

        new DemoSQLiteHelper(app).createDemo(1, "First Artist", "First", "", "", "", "");
        // demos() opens a new activity and replaces main, so the destroy below ends this one; the
        // tap on the stored row starts a download that must also be stopped.
        Engine.click(demos(), 0);
        main.pause().stop().destroy();
        Engine.until(() -> Engine.requestThreads() <= before);
    }
}
