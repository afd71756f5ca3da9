/*
 * Robolectric tests of the game's main activity and its ads and notifications. The first test
 * covers startup, which creates the notification channel and loads a first interstitial. The
 * second covers scheduled notifications, from the AlarmManager entry to the posted notification.
 * The last two cover interstitial show and load order, and a malformed ad unit id. Each test
 * clears AdMobHelper's static ad and then launches a new activity. Ad behaviour is observed only
 * through log lines tagged AdMobHelper, which adLog drains after running the main looper.
 */
package com.js.flights1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.js.admob.AdMobHelper;
import com.js.helpers.notifications.NotificationsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class GPFullAdsMainActivityTest
{
    private GPFullAdsMainActivity activity;

    @Before
    public void launch() throws Exception
    {
        // A new process holds no ad: clear the one that an earlier test left in this sandbox.
        Field held = AdMobHelper.class.getDeclaredField( "mInterstitial" );
        // The field is private, so reflection must lift access before writing it.
        held.setAccessible( true );
        // A static field takes a null target object.
        held.set( null, null );
        // setup takes the activity through create, start and resume, so its helpers' onCreate and
        // the first ad request have run or been posted by the time a test starts.
        activity = Robolectric.buildActivity( GPFullAdsMainActivity.class ).setup().get();
    }

    /**
     * Returns only the AdMobHelper lines logged since the previous call.
     */
    private static List<String> adLog()
    {
        // The ad callbacks are posted to the main looper, so it must be idled before the log is
        // read.
        shadowOf( Looper.getMainLooper() ).idle();
        List<String> messages = new ArrayList<String>();
        for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "AdMobHelper" ) ) messages.add( item.msg );
        // Resetting makes the next call see only new lines.
        ShadowLog.reset();
        return messages;
    }

    @Test
    public void startCreatesNotificationsAndRequestsFirstAd()
    {
        assertTrue( activity.getApplication() instanceof GPFullAdsApplication );
        NotificationManager notifications = activity.getSystemService( NotificationManager.class );
        // The channel name comes from the title resource passed to NotificationsHelper.
        assertEquals( "Flights", notifications.getNotificationChannel( "local_notifications" ).getName() );
        // Two posted callbacks ran in order: initialization completed, then the first ad loaded.
        assertEquals( Arrays.asList( "onInitializationCompleteListener", "onAdLoaded" ), adLog() );
    }

    @Test
    public void scheduledNotificationsPostWhenTheirAlarmsFire()
    {
        // Robolectric's clock does not move by itself, so each trigger time is exactly now plus
        // the delay, as in 60 s giving now + 60000.
        long now = ShadowSystem.currentTimeMillis();
        NotificationsHelper.scheduleNotification( "Your flight boards", 60 );
        NotificationsHelper.scheduleNotification( "Gate closes", 120 );
        ShadowAlarmManager alarms = shadowOf( activity.getSystemService( AlarmManager.class ) );
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals( 2, scheduled.size() );
        assertEquals( now + 60000, scheduled.get( 0 ).getTriggerAtMs() );
        assertEquals( now + 120000, scheduled.get( 1 ).getTriggerAtMs() );

        // Firing only the second alarm proves each alarm carries its own message: one notification
        // posts, with "Gate closes".
        alarms.fireAlarm( scheduled.get( 1 ) );
        // The broadcast reaches the receiver through the main looper.
        shadowOf( Looper.getMainLooper() ).idle();
        List<Notification> posted = shadowOf( activity.getSystemService( NotificationManager.class ) ).getAllNotifications();
        assertEquals( 1, posted.size() );
        Notification notification = posted.get( 0 );
        assertEquals( R.drawable.local_notification_icon, notification.getSmallIcon().getResId() );
        assertEquals( "Flights", notification.extras.getString( Notification.EXTRA_TITLE ) );
        assertEquals( "Gate closes", notification.extras.getString( Notification.EXTRA_TEXT ) );
        // The content intent opens the launcher activity, which is the main activity.
        assertEquals( GPFullAdsMainActivity.class.getName(),
                shadowOf( notification.contentIntent ).getSavedIntent().getComponent().getClassName() );
    }

    @Test
    public void interstitialIsShownOnceUntilAnotherLoads()
    {
        adLog();
        AdMobHelper.showInterstitial( activity );
        // The ad loaded at launch is shown and the player closes it.
        assertEquals( Arrays.asList( "The ad was shown.", "The ad was dismissed." ), adLog() );
        AdMobHelper.showInterstitial( activity );
        // Nothing is logged: no ad is left to show.
        assertEquals( Arrays.asList(), adLog() );
        // The load is only posted, so the show right after it finds no ad and logs nothing; adLog
        // then runs the load.
        AdMobHelper.loadAd( activity );
        AdMobHelper.showInterstitial( activity );
        assertEquals( Arrays.asList( "onAdLoaded" ), adLog() );
        AdMobHelper.showInterstitial( activity );
        // The freshly loaded ad can be shown once.
        assertEquals( Arrays.asList( "The ad was shown.", "The ad was dismissed." ), adLog() );
    }

    @Test
    public void malformedUnitIdFailsToLoadAndShowsNothing()
    {
        // Uses up the launch ad, and adLog drops the lines this produces.
        AdMobHelper.showInterstitial( activity );
        adLog();
        // The id lacks the slash and digits that InterstitialAd.load requires, so loading fails
        // with code 1.
        AdMobHelper.init( activity, "ca-app-pub-0000000000000000" );
        AdMobHelper.showInterstitial( activity );
        List<String> log = adLog();
        // The load failure is expected as the third line.
        assertEquals( 3, log.size() );
        assertEquals( "onAdFailedToLoad() with error: domain: com.google.android.gms.ads, code: 1, "
                + "message: Invalid request: malformed ad unit id ca-app-pub-0000000000000000", log.get( 2 ) );
    }
}
