/*
 * Handles an alarm broadcast by posting a reminder notification. On Android O and later it first
 * makes sure the reminder channel exists, then builds a tap intent that opens HomeActivity. Both
 * daily alarms use the same notification id, so a later reminder replaces an earlier one that is
 * still showing.
 */
package com.dm.apps.ghost.camera.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dm.apps.ghost.camera.HomeActivity;
import com.dm.apps.ghost.camera.R;

/**
 * The 10:00 daily alarm (EveningReceiver, the 18:00 one, shares it): posts a reminder
 * notification that opens HomeActivity.
 */
public class MorningReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "daily_reminder";
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this is repeated on
            // every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent home = new Intent(context, HomeActivity.class);
        // NEW_TASK is required when starting an activity from a receiver's context. CLEAR_TOP
        // removes any activities above an existing Home.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder and
        // refreshes its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Add some ghosts to your photos today")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
