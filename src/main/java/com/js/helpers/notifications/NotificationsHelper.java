/*
 * Schedules local notifications for the game. The constructor stores the application context and
 * two resource ids in a static instance. onCreate registers the notification channel.
 * scheduleNotification packs an id, the icon, the title resource and the message into a broadcast
 * Intent and sets a wake-up alarm that delivers it to NotificationsReceiver. scheduleNotification
 * reads mInstance, so a helper must be constructed before it is called, and the channel must exist
 * before the receiver posts.
 */
package com.js.helpers.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.js.helpers.JSHelper;

/**
 * Local notifications that the native game schedules. Each one is an alarm that
 * NotificationsReceiver turns into a notification when it goes off.
 */
public class NotificationsHelper implements JSHelper
{
    /**
     * NotificationsReceiver reads the extras back through these same keys and posts on this
     * channel id, so the two classes always agree.
     */
    static final String CHANNEL_ID = "local_notifications";
    static final String EXTRA_ID = "id";
    static final String EXTRA_ICON = "icon";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    
    /**
     * Static so that the static scheduleNotification can reach the context and ids. The last
     * constructed helper wins, and the field is null until one is constructed.
     */
    private static NotificationsHelper mInstance;
    // Each alarm gets its own request code, so several pending notifications coexist.
    private static int mNextId = (int)System.currentTimeMillis();
    
    private final Context mContext;
    private final int mIconId;
    private final int mTitleId;
    
    public NotificationsHelper( Activity activity, int iconId, int titleId )
    {
        // Keeps the application context, which lives as long as the process, rather than the
        // activity held by this static instance.
        mContext = activity.getApplicationContext();
        mIconId = iconId;
        mTitleId = titleId;
        mInstance = this;
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The channel's user-visible name is the title string resource, the same text each
        // notification shows as its title.
        NotificationChannel channel = new NotificationChannel( CHANNEL_ID, mContext.getString( mTitleId ),
                NotificationManager.IMPORTANCE_DEFAULT );
        mContext.getSystemService( NotificationManager.class ).createNotificationChannel( channel );
    }
    
    public static void scheduleNotification( String message, int delaySeconds )
    {
        Context context = mInstance.mContext;
        // One id serves as both the PendingIntent request code and the notification id. Extras do
        // not make two PendingIntents distinct, so a shared request code would let
        // FLAG_UPDATE_CURRENT overwrite an earlier alarm's message.
        int id = mNextId++;
        Intent intent = new Intent( context, NotificationsReceiver.class )
                .putExtra( EXTRA_ID, id )
                .putExtra( EXTRA_ICON, mInstance.mIconId )
                .putExtra( EXTRA_TITLE, mInstance.mTitleId )
                .putExtra( EXTRA_MESSAGE, message );
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        // The 1000L makes the product long, so a large delay cannot overflow int: 60 seconds gives
        // now + 60000 ms.
        context.getSystemService( AlarmManager.class ).set( AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent );
    }
}
