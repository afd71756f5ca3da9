/*
 * When an alarm set by NotificationsHelper fires, builds a notification from the intent's extras
 * on the helper's channel and posts it under the id the intent carries, so alarms with different
 * ids give separate notifications.
 */
package com.js.helpers.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification of an alarm set by NotificationsHelper. Tapping it opens the app.
 */
public class NotificationsReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // The package's launcher activity, so tapping the notification opens the game as its icon
        // does.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        Notification notification = new Notification.Builder( context, NotificationsHelper.CHANNEL_ID )
                .setSmallIcon( intent.getIntExtra( NotificationsHelper.EXTRA_ICON, 0 ) )
                .setContentTitle( context.getString( intent.getIntExtra( NotificationsHelper.EXTRA_TITLE, 0 ) ) )
                .setContentText( intent.getStringExtra( NotificationsHelper.EXTRA_MESSAGE ) )
                .setContentIntent( PendingIntent.getActivity( context, 0, launch, PendingIntent.FLAG_IMMUTABLE ) )
                .setAutoCancel( true )
                .build();
        // A repeated id would replace the earlier notification instead of adding one.
        context.getSystemService( NotificationManager.class )
                .notify( intent.getIntExtra( NotificationsHelper.EXTRA_ID, 0 ), notification );
    }
}
