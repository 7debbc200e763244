/*
 * Tests the concert tab against served feeds, stored rows and broken feeds. concerts() clears the
 * static ConcertFragment.listView, builds MainActivity and waits until the fragment has an
 * adapter, so each call returns the list of the activity it built. The tests check what
 * ConcertSQLiteHelper stores, the row text, greyed images for missed concerts, taps that open
 * SongSelection and then the player through Engine.player, and offline play from a saved file
 * named from the concert id and the song number. ImageLoader is destroyed after each test so the
 * next can initialise it again.
 */
package com.pritatia.showsync.concert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatia.Engine;
import com.pritatia.R;
import com.pritatia.main.MainActivity;
import com.pritatia.showsync.concert.main.ConcertFragment;
import com.pritatia.showsync.concert.main.ConcertSQLiteHelper;
import com.pritatia.showsync.concert.songselection.SongSelection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConcertTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    private ListView concerts() {
        ConcertFragment.listView = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Engine.until(() -> ConcertFragment.listView != null && ConcertFragment.listView.getAdapter() != null);
        return ConcertFragment.listView;
    }

    private static float saturationOf(ImageView image) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(matrix);
        // Element 0 of the matrix is the red-to-red factor: 1 for an identity matrix and lower
        // when colour is drained, so below 0.5 means the image is greyed. The cast fails if the
        // image has no colour filter.
        return matrix.getArray()[0];
    }

    private SongSelection songsOf(Intent intent) {
        return Robolectric.buildActivity(SongSelection.class, intent).setup().get();
    }

    @Test
    public void theFeedIsStoredListedAndATappedConcertOpensItsSongsAndPlaysOne() throws Exception {
        HttpServer server = Engine.serve();
        try {
            ListView list = concerts();
            // All three concerts from the feed must be stored, not only listed.
            assertEquals(3, new ConcertSQLiteHelper(app).getAllConcert().size());
            assertEquals("City Pulse | Neon Street | 2026-08-13", Engine.row(list, 0));
            assertEquals("Summer Lights | The Beacons | 2026-06-11", Engine.row(list, 2));
            // Views are built fresh with a null convertView, so each one reflects its own row
            // rather than a recycled one.
            ImageView missed = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.concert_image);
            ImageView open = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.concert_image);
            assertTrue(saturationOf(missed) < 0.5f);
            assertEquals(1f, saturationOf(open), 0f);

            // Row 1 is a missed concert: a tap only shows a toast and starts nothing.
            Engine.click(list, 1);
            assertEquals("You missed this concert :(", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());

            Engine.click(list, 2);
            Intent songs = shadowOf(app).getNextStartedActivity();
            assertEquals(SongSelection.class.getName(), songs.getComponent().getClassName());
            // The ID extra equals the tapped list position, here 2.
            assertEquals("2", songs.getStringExtra("ID"));
            SongSelection selection = songsOf(songs);
            ListView songList = (ListView) selection.findViewById(R.id.fanProjectSongListView);
            assertEquals("Opening | Glow | Encore", Engine.row(songList, 0) + " | " + Engine.row(songList, 1)
                    + " | " + Engine.row(songList, 2));
            ImageView image = (ImageView) selection.findViewById(R.id.fanProjectImage);
            // The song screen loads its image asynchronously, so the test waits for it before
            // going on.
            Engine.until(() -> image.getDrawable() != null);

            // Tapping the second song gives a sequence number of 2, one more than its position,
            // and the downloaded file concert_11_2.txt must equal the served sequence file.
            Engine.click(songList, 1);
            Intent player = Engine.player(app, "1");
            assertEquals("11", player.getStringExtra("CONCERT_ID"));
            assertEquals("2", player.getStringExtra("SEQUENCE_NUMBER"));
            assertEquals("Glow", player.getStringExtra("SEQUENCE_TITLE"));
            assertEquals(Engine.text(new File("sequence/concert/lmu_11/seq2.txt")),
                    Engine.text(app.getFileStreamPath("concert_11_2.txt")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineTheStoredRowsAreListedAndASavedSequenceStillPlays() throws Exception {
        ConcertSQLiteHelper db = new ConcertSQLiteHelper(app);
        // No server runs in this test, so the feed request fails and only these stored rows are
        // listed.
        db.createConcert(0, 31, 1, "Stored", "Saved Band", "", "2026-01-01", "", "", "", "", "One", "", "", "", "", "");
        db.createConcert(1, 32, 1, "Later", "Other Band", "", "2026-02-02", "", "", "", "", "Two", "", "", "", "", "");
        ListView list = concerts();
        assertEquals("Later | Other Band | 2026-02-02", Engine.row(list, 0));

        // Row 1 is the row stored as Stored, so its ID extra is 1 and its single song is One.
        Engine.click(list, 1);
        Intent songs = shadowOf(app).getNextStartedActivity();
        assertEquals("1", songs.getStringExtra("ID"));
        ListView songList = (ListView) songsOf(songs).findViewById(R.id.fanProjectSongListView);
        assertEquals("One", Engine.row(songList, 0));

        Engine.click(songList, 0);
        // With no saved sequence and no connection, the tap must end in a toast and start no
        // player.
        Engine.until(() -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Mode 0 is MODE_PRIVATE; the file name joins concert id 31 and song number 1, and an
        // empty JSON array is enough for the player to start.
        try (FileOutputStream saved = app.openFileOutput("concert_31_1.txt", 0)) {
            saved.write("[]".getBytes(StandardCharsets.UTF_8));
        }
        Engine.click(songList, 0);
        Intent player = Engine.player(app, "1");
        assertEquals("31", player.getStringExtra("CONCERT_ID"));
        assertEquals("One", player.getStringExtra("SEQUENCE_TITLE"));
        assertEquals("1", player.getStringExtra("SEQUENCE_NUMBER"));
    }

    @Test
    public void aFeedThatIsNotJsonOrHasANonNumericIdClosesTheLoadingDialogWithoutACrash() throws Exception {
        // One feed is not JSON at all and the other has a concert_id that is not a number; with
        // either, the loading dialog must still close.
        for (String feed : new String[]{"<html>busy</html>", "[{\"concert_id\":\"eleven\",\"concert_status\":\"1\"}]"}) {
            HttpServer server = Engine.serve("feed/concert.json", feed);
            try {
                Robolectric.buildActivity(MainActivity.class).setup();
                Dialog loading = ShadowDialog.getLatestDialog();
                Engine.until(() -> !loading.isShowing());
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void theSongCountRunsToTheLastNamedSong() {
        ConcertSQLiteHelper db = new ConcertSQLiteHelper(app);
        db.createConcert(0, 41, 1, "Gap", "", "", "", "", "", "", "", "A", "", "", "", "C", "");
        db.createConcert(1, 42, 1, "Single", "", "", "", "", "", "", "", "A", "", "", "", "", "");
        // ID 1 selects the row created with first argument 0 and ID 0 the row created with 1,
        // matching their places in the list.
        Intent first = new Intent(app, SongSelection.class).putExtra("ID", "1");
        Intent second = new Intent(app, SongSelection.class).putExtra("ID", "0");
        // The row with names A and C and empty strings between them lists 3 songs, so blanks
        // before the last name are counted; the row with only A lists 1.
        assertEquals(3, ((ListView) songsOf(first).findViewById(R.id.fanProjectSongListView)).getAdapter().getCount());
        assertEquals(1, ((ListView) songsOf(second).findViewById(R.id.fanProjectSongListView)).getAdapter().getCount());
    }
}
