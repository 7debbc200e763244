/*
 * Uses Robolectric's shadow NotificationManager to check one thing about
 * NotificationTask.buildNotification. A call must post a notification with the given title, the
 * app icon, a black colour and a content intent that opens the given activity. A second call must
 * replace the first instead of adding to it.
 */
package com.bralavia.util.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.bralavia.util.R;
import com.pritatia.main.MainActivity;
import com.pritatia.main.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs the framework in the JVM, so posted notifications are recorded by the shadow
 * manager rather than shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTaskTest {

    @Test
    public void postsOneNotificationThatOpensTheActivityAndASecondCallReplacesIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationTask.buildNotification("Concert tonight", "Starts at 8", app, MainActivity.class);
        // Read after the call returns; get(0) fails if nothing was posted.
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals(R.drawable.icon_144, first.getSmallIcon().getResId());
        assertEquals(Color.BLACK, first.color);
        assertEquals("Concert tonight", shadowOf(first).getContentTitle());
        // getSavedIntent returns the Intent inside the PendingIntent, so its target activity can
        // be checked.
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        NotificationTask.buildNotification("Doors open", "Now", app, SettingsActivity.class);
        // A count that stays at one shows the second call replaced the first notification.
        assertEquals(1, shadowOf(manager).size());
        Notification second = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Doors open", shadowOf(second).getContentTitle());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
