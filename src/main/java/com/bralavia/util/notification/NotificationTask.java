/*
 * Posts a status-bar notification with the given title and text; tapping it opens the given
 * activity class.
 */
package com.bralavia.util.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.bralavia.util.R;

public class NotificationTask {

    public static void buildNotification(String msgTitle, String msgContent, Context mContext, Class activityTo) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.icon_144)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent);

        mBuilder.setColor(Color.BLACK);

        Intent resultIntent = new Intent(mContext, activityTo);
        // Request code 0 with FLAG_UPDATE_CURRENT makes calls for the same activity reuse one
        // PendingIntent and update it, rather than create another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // A fixed id means each call replaces the notification posted before instead of adding a
        // second one.
        int mNotificationId = 1;

        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
