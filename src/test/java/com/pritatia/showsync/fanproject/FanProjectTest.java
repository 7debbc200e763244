/*
 * Robolectric tests for the fan project flow. The main screen lists projects stored in SQLite,
 * either from a feed served by Engine or from rows the test writes first. Tapping a row opens the
 * song selection screen, and tapping a song launches the player. Engine helpers start the server,
 * wait for conditions, and read, click and capture list rows and intents.
 * FanProjectFragment.listView is static state that each test resets before building the main
 * activity.
 */
package com.pritatia.showsync.fanproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatia.Engine;
import com.pritatia.R;
import com.pritatia.main.MainActivity;
import com.pritatia.showsync.fanproject.main.FanProjectFragment;
import com.pritatia.showsync.fanproject.main.FanProjectSQLiteHelper;
import com.pritatia.showsync.fanproject.songselection.SongSelection;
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
public class FanProjectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetImageLoader() {
        // The image loader is a process-wide singleton, so destroying it here keeps its state from
        // carrying over into the next test's activities.
        ImageLoader.getInstance().destroy();
    }

    private ListView projects() {
        // Because the field is static, it still holds the list from any earlier test. Clearing it
        // makes the wait below pass only once this run's fragment has set a list with an adapter.
        FanProjectFragment.listView = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Engine.until(() -> FanProjectFragment.listView != null && FanProjectFragment.listView.getAdapter() != null);
        return FanProjectFragment.listView;
    }

    private ListView songsOf(Intent intent) {
        return (ListView) Robolectric.buildActivity(SongSelection.class, intent).setup().get()
                .findViewById(R.id.fanProjectSongListView);
    }

    @Test
    public void theFeedIsStoredListedAndATappedProjectOpensItsSongsAndPlaysOne() throws Exception {
        // Both feed projects get written to the database, so the count below is 2 and the first
        // row reads as title, date and crew joined by " | ".
        HttpServer server = Engine.serve();
        try {
            ListView list = projects();
            assertEquals(2, new FanProjectSQLiteHelper(app).getAllFans().size());
            assertEquals("Winter Echo | 2026-07-02 | North Crew", Engine.row(list, 0));

            // The first project cannot be opened: the tap only shows a toast and starts no
            // activity. The second project opens its songs with ID "1".
            Engine.click(list, 0);
            assertEquals("You missed this project :(", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());

            Engine.click(list, 1);
            Intent songs = shadowOf(app).getNextStartedActivity();
            assertEquals("1", songs.getStringExtra("ID"));
            ListView songList = songsOf(songs);
            assertEquals("Finale", Engine.row(songList, 2));

            // Tapping song position 2 in concert 21 yields sequence number "3". The downloaded
            // seq3.txt is saved into app storage as project_21_3.txt.
            Engine.click(songList, 2);
            Intent player = Engine.player(app, "2");
            assertEquals("21", player.getStringExtra("CONCERT_ID"));
            assertEquals("3", player.getStringExtra("SEQUENCE_NUMBER"));
            assertEquals("Finale", player.getStringExtra("SEQUENCE_TITLE"));
            assertEquals(Engine.text(new File("sequence/project/lmu_21/seq3.txt")),
                    Engine.text(app.getFileStreamPath("project_21_3.txt")));
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineTheStoredRowsAreListedAndASavedSequenceStillPlays() throws Exception {
        FanProjectSQLiteHelper db = new FanProjectSQLiteHelper(app);
        // No server runs in this test, so the rows written here are the only data. The row created
        // second is listed first, and its empty date leaves a blank between the separators.
        db.createFans(0, 51, 1, "Stored", "", "Crew", "", "", "", "", "", "", "Wave", "", "", "", "", "");
        db.createFans(1, 52, 2, "Gone", "", "Crew", "", "", "", "", "", "", "Old", "", "", "", "", "");
        ListView list = projects();
        assertEquals("Gone |  | Crew", Engine.row(list, 0));
        Engine.click(list, 0);
        assertEquals("You missed this project :(", ShadowToast.getTextOfLatestToast());

        Engine.click(list, 1);
        ListView songList = songsOf(shadowOf(app).getNextStartedActivity());
        Engine.click(songList, 0);
        // The sequence file is not stored and nothing is served, so the tap ends with a toast and
        // no player.
        Engine.until(() -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once project_51_1.txt exists, the same tap plays from storage without a connection.
        try (FileOutputStream saved = app.openFileOutput("project_51_1.txt", 0)) {
            saved.write("[]".getBytes());
        }
        Engine.click(songList, 0);
        Intent player = Engine.player(app, "2");
        assertEquals("51", player.getStringExtra("CONCERT_ID"));
        assertEquals("Wave", player.getStringExtra("SEQUENCE_TITLE"));
    }

    @Test
    public void theSongCountRunsToTheLastNamedSong() {
        FanProjectSQLiteHelper db = new FanProjectSQLiteHelper(app);
        // Each row leaves blank slots between named songs. Expecting 3 items for one row shows the
        // count is not the number of names.
        db.createFans(0, 61, 1, "", "", "", "", "", "", "", "", "", "A", "", "", "", "C", "");
        db.createFans(1, 62, 1, "", "", "", "", "", "", "", "", "", "A", "", "B", "", "", "");
        assertEquals(3, songsOf(new Intent(app, SongSelection.class).putExtra("ID", "1")).getAdapter().getCount());
        assertEquals(2, songsOf(new Intent(app, SongSelection.class).putExtra("ID", "0")).getAdapter().getCount());
    }

    @Test
    public void songTapsShareOneRequestQueueThatClosingTheScreenStops() throws Exception {
        // This baseline lets the final wait check that the threads started by the two taps end
        // after the screen is destroyed.
        long before = Engine.requestThreads();
        new FanProjectSQLiteHelper(app).createFans(0, 71, 1, "", "", "", "", "", "", "", "", "", "Wave", "", "", "", "", "");
        ActivityController<SongSelection> songs =
                Robolectric.buildActivity(SongSelection.class, new Intent(app, SongSelection.class).putExtra("ID", "0")).setup();
        ListView songList = (ListView) songs.get().findViewById(R.id.fanProjectSongListView);
        Engine.click(songList, 0);
        Engine.click(songList, 0);
        songs.pause().stop().destroy();
        Engine.until(() -> Engine.requestThreads() <= before);
    }
}
