/*
 * Checks login end to end against the feeds Engine.serve hands out on a local HTTP server.
 * Clicking login with an email must start MainActivity and record the logged-in flag in shared
 * preferences. Building MainActivity from that same intent must then fill the concert and fan
 * project lists. The ImageLoader singleton is destroyed after each test so the next test can
 * initialise it again, and the server is stopped in finally so its port is freed even when an
 * assertion fails.
 */
package com.pritatia.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bralavia.util.config.SaveSharedPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatia.Engine;
import com.pritatia.R;
import com.pritatia.main.MainActivity;
import com.pritatia.showsync.concert.main.ConcertFragment;
import com.pritatia.showsync.fanproject.main.FanProjectFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @After
    public void resetImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void logsInAndTheMainScreenListsTheEngineFeeds() throws Exception {
        HttpServer server = Engine.serve();
        try {
            LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
            ((EditText) login.findViewById(R.id.login_email)).setText("fan@example.com");
            login.findViewById(R.id.login_button).performClick();

            // The intent is taken from the login activity's shadow, which holds the activity it
            // asked to start.
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(true, SaveSharedPreference.getUserLoggedInStatus(login));

            // Cleared so the wait below can only succeed on views set by the MainActivity built
            // here, not on ones left by an earlier build.
            ConcertFragment.listView = null;
            FanProjectFragment.listView = null;
            Robolectric.buildActivity(MainActivity.class, next).setup();
            Engine.until(() -> ConcertFragment.listView != null && ConcertFragment.listView.getAdapter() != null
                    && FanProjectFragment.listView != null && FanProjectFragment.listView.getAdapter() != null);
            // The counts 3 and 2 and the first row's text come from the feeds Engine.serve serves;
            // changing those feeds changes these values.
            assertEquals(3, ConcertFragment.listView.getAdapter().getCount());
            assertEquals("City Pulse | Neon Street | 2026-08-13", Engine.row(ConcertFragment.listView, 0));
            assertEquals(2, FanProjectFragment.listView.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }
}
