/*
 * Robolectric tests of CommonHelper's static utilities, each against a newly launched main
 * activity. They cover dialogs, intents for links, the store and mail, preferences with defaults,
 * keyboard and full-screen flags, device and app facts, the SMS permission flow and orientation
 * locking. Robolectric shadows record dialogs, started activities, permission requests and sent
 * texts instead of carrying them out, and the tests read those records.
 */
package com.js.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.js.flights1.BuildConfig;
import com.js.flights1.GPFullAdsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith( RobolectricTestRunner.class )
public class CommonHelperTest
{
    private GPFullAdsMainActivity activity;

    @Before
    public void launch()
    {
        activity = Robolectric.buildActivity( GPFullAdsMainActivity.class ).setup().get();
    }

    @Test
    public void showDialogIsAnOkAlertThatCannotBeCancelled()
    {
        CommonHelper.showDialog( activity, "Landing", "Fasten your seat belts" );
        // Robolectric records the latest dialog built, so no reference needs to come back from
        // showDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf( dialog );
        assertEquals( "Landing", shadow.getTitle() );
        assertEquals( "Fasten your seat belts", shadow.getMessage() );
        assertFalse( shadow.isCancelable() );
        // Idling after the click runs the dismissal the button posts.
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        assertFalse( dialog.isShowing() );
    }

    @Test
    public void openURLAndOpenNookStoreStartTheirIntents()
    {
        CommonHelper.openURL( activity, "https://example.com/flights" );
        CommonHelper.openNookStore( activity, "2940000000001" );
        ShadowActivity shadow = shadowOf( activity );
        // getNextStartedActivity hands back the most recent intent first, so the store intent,
        // started second, is read before the view intent.
        Intent store = shadow.getNextStartedActivity();
        assertEquals( "com.bn.sdk.shop.details", store.getAction() );
        assertEquals( "2940000000001", store.getStringExtra( "product_details_ean" ) );
        Intent view = shadow.getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, view.getAction() );
        assertEquals( "https://example.com/flights", view.getDataString() );
    }

    @Test
    public void preferencesPersistAndAbsentKeysGiveTheDefault()
    {
        assertTrue( CommonHelper.writePreferencesString( activity, "pilot", "Ann" ) );
        assertTrue( CommonHelper.writePreferencesInt( activity, "level", 7 ) );
        assertTrue( CommonHelper.writePreferencesBoolean( activity, "sound", false ) );
        assertEquals( "Ann", CommonHelper.readPreferencesString( activity, "pilot", "none" ) );
        assertEquals( 7, CommonHelper.readPreferencesInt( activity, "level", 1 ) );
        assertFalse( CommonHelper.readPreferencesBoolean( activity, "sound", true ) );
        // Each type falls back to the default passed when the key was never written.
        assertEquals( "none", CommonHelper.readPreferencesString( activity, "never written", "none" ) );
        assertEquals( 1, CommonHelper.readPreferencesInt( activity, "never written", 1 ) );
        assertTrue( CommonHelper.readPreferencesBoolean( activity, "never written", true ) );
    }

    @Test
    public void showKeyboardShowsItAndHidingItRestoresFullScreen()
    {
        InputMethodManager keyboard = activity.getSystemService( InputMethodManager.class );
        View decor = activity.getWindow().getDecorView();
        // Only these three flags are compared; the layout flags set by JSGameActivity are ignored.
        int fullScreen = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        CommonHelper.showKeyboard( activity, true );
        assertTrue( shadowOf( keyboard ).isSoftInputVisible() );
        // Showing the keyboard clears all three full-screen flags.
        assertEquals( 0, decor.getSystemUiVisibility() & fullScreen );
        CommonHelper.showKeyboard( activity, false );
        assertFalse( shadowOf( keyboard ).isSoftInputVisible() );
        // Hiding it sets all three again.
        assertEquals( fullScreen, decor.getSystemUiVisibility() & fullScreen );
    }

    @Test
    public void deviceAndAppFactsComeFromTheManifestAndBuildConfig() throws Exception
    {
        // Robolectric's default locale is English, and only the language part is expected.
        assertEquals( "en", CommonHelper.getCurrentLocale() );
        assertEquals( BuildConfig.APPLICATION_ID, CommonHelper.getPackageName( activity ) );
        assertEquals( BuildConfig.VERSION_NAME, CommonHelper.getVersionName( activity ) );
        assertEquals( BuildConfig.VERSION_CODE, CommonHelper.getVersionCode( activity ) );
        // Read from the manifest's meta-data.
        assertEquals( "ca-app-pub-0000000000000000~0000000000",
                CommonHelper.getMetadataValue( activity, "com.google.android.gms.ads.APPLICATION_ID" ) );
        // An absent key gives an empty string, not null.
        assertEquals( "", CommonHelper.getMetadataValue( activity, "absent.key" ) );
        assertEquals( activity.getCacheDir().getAbsolutePath(), CommonHelper.getCacheDir( activity ) );
        // The cast truncates a fractional density toward zero, and the helper is expected to do
        // the same.
        assertEquals( (int)activity.getResources().getDisplayMetrics().xdpi, CommonHelper.getXDPI( activity ) );
        assertEquals( (int)activity.getResources().getDisplayMetrics().ydpi, CommonHelper.getYDPI( activity ) );
    }

    @Test
    public void sendMailOffersAChooserAroundAnRfc822Mail()
    {
        CommonHelper.sendMail( activity, "crew@example.com", "Delay", "Flight 12 is late" );
        // The mail is wrapped in a chooser and travels as its EXTRA_INTENT.
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, mail.getAction() );
        assertEquals( "message/rfc822", mail.getType() );
        assertArrayEquals( new String[] { "crew@example.com" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
        assertEquals( "Delay", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "Flight 12 is late", mail.getStringExtra( Intent.EXTRA_TEXT ) );
    }

    @Test
    public void sendSMSAsksForThePermissionThenSends()
    {
        // The shadow records the last text instead of sending it.
        ShadowSmsManager sms = shadowOf( SmsManager.getDefault() );
        CommonHelper.sendSMS( activity, "5550100", "Boarding now" );
        ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
        // Without the permission, the first call only asks for SEND_SMS with the helper's request
        // code, and nothing is sent yet.
        assertEquals( CommonHelper.JS_PERMISSION_REQUEST_SEND_SMS, request.requestCode );
        assertArrayEquals( new String[] { Manifest.permission.SEND_SMS }, request.requestedPermissions );
        assertNull( sms.getLastSentTextMessageParams() );

        // The permission is granted before the result arrives, as the system would have done.
        shadowOf( activity.getApplication() ).grantPermissions( Manifest.permission.SEND_SMS );
        // JSGameActivity forwards the request code to CommonHelper, which then sends the message
        // held from the earlier call.
        activity.onRequestPermissionsResult( request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED } );
        assertEquals( "5550100", sms.getLastSentTextMessageParams().getDestinationAddress() );
        assertEquals( "Boarding now", sms.getLastSentTextMessageParams().getText() );

        // With the permission already held, the text goes out at once, with no new request.
        CommonHelper.sendSMS( activity, "5550199", "Gate 4" );
        assertEquals( "Gate 4", sms.getLastSentTextMessageParams().getText() );
    }

    @Test
    public void lockFollowsTheCurrentOrientationAndUnlockReleasesIt()
    {
        CommonHelper.lockDeviceOrientation( activity );
        // Robolectric starts in portrait, so the lock picks the portrait user orientation.
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation() );
        // Switching to landscape makes a second lock follow the new orientation.
        RuntimeEnvironment.setQualifiers( "+land" );
        CommonHelper.lockDeviceOrientation( activity );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation() );
        CommonHelper.unlockDeviceOrientation( activity );
        // Unlocking hands the choice back to the user and the sensor.
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation() );
    }
}
