/*
 * Tests the settings screen, reached as a user does through the main screen's settings menu item:
 * the logout confirmation and the clear-cache button. open() builds MainActivity, clicks the menu
 * item and builds SettingsActivity from the intent that started. askToLogout clicks the logout
 * view, checks the shown dialog's message and returns the dialog, so each call presents the
 * question anew. The logout test answers No and then Yes on the same activity, idling the main
 * looper after each click so work posted by the click runs before the checks.
 */
package com.pritatia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bralavia.util.config.SaveSharedPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatia.R;
import com.pritatia.intro.LoginScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Preferences written through this Application are the same ones the activities read, so the
     * test can seed the login state and read it back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** Opens the settings as a user does, from the main screen's "Settings" item. */
    private SettingsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        // getNextStartedActivity removes the intent it returns, so later calls in a test see only
        // activities started afterwards.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private AlertDialog askToLogout(SettingsActivity settings) {
        settings.findViewById(R.id.setting_logout).performClick();
        // getLatestDialog returns the most recently shown dialog, so this relies on the click
        // showing it before returning.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to logout?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutAsksAndOnlyYesLogsOutBackToTheLoginScreen() {
        // The user is marked logged in with a stored email first, so the test can see whether
        // logout clears them.
        SaveSharedPreference.setUserLoggedInStatus(app, true);
        SaveSharedPreference.setLoggedInEmailAddress(app, "fan@example.com");
        SettingsActivity settings = open();

        askToLogout(settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SaveSharedPreference.getUserLoggedInStatus(app));
        // The email is looked for among all stored values, so the check does not depend on the key
        // it is saved under.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("fan@example.com"));
        // Answering No must start nothing and leave the settings screen open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        askToLogout(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Yes the flag and the email must both be gone and the settings activity must be
        // finishing.
        assertFalse(SaveSharedPreference.getUserLoggedInStatus(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue("fan@example.com"));
        assertTrue(settings.isFinishing());
        // The one activity started must be the login screen; building it from that intent and
        // finding its email field shows it really is.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertNotNull(login.findViewById(R.id.login_email));
        // A second started activity would mean the logout opened more than the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clearCacheEmptiesTheImageCaches() throws Exception {
        SettingsActivity settings = open();
        ImageLoader loader = ImageLoader.getInstance();
        String uri = "http://localhost/cached.jpg";
        // One disk entry and one memory entry are seeded; the memory key carries a size suffix,
        // the way ImageLoader names its memory entries.
        loader.getDiskCache().save(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        loader.getMemoryCache().put(uri + "_64x64", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        File cached = loader.getDiskCache().get(uri);
        // Guards the test: if the disk entry were never written, the later check that it is gone
        // would prove nothing.
        assertTrue(cached.exists());

        // The click must delete the disk file, empty the memory cache and report it with a toast.
        settings.findViewById(R.id.setting_clearcache).performClick();
        assertFalse(cached.exists());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertEquals("Cache cleared..", ShadowToast.getTextOfLatestToast());
    }
}
