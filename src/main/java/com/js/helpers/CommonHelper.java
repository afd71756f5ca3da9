/*
 * Static utilities that native or game code calls with an Activity: dialogs, URL and store
 * intents, typed preference reads and writes, soft keyboard control, display density, package and
 * manifest metadata, mail and SMS, and orientation locking. Methods that touch views or start
 * activities post their work with runOnUiThread, so they can be called from any thread and return
 * before the work is done. Two pieces of static state are shared: a SharedPreferences instance
 * cached on first use, and a single pending-SMS slot. sendSMS fills that slot when SEND_SMS is not
 * granted and requests the permission; the activity's permission callback must then call
 * onRequestPermissionsResult for the message to go out.
 */
package com.js.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class CommonHelper
{
    private static String TAG = "CommonHelper";
    
    /**
     * Request code passed to requestPermissions by sendSMS and matched in
     * onRequestPermissionsResult; other request codes are ignored there.
     */
    public static final int JS_PERMISSION_REQUEST_SEND_SMS = 0;
    
    /**
     * Created by getPrefs on first use and then reused, so every later call shares that one
     * instance whatever activity it passes.
     */
    private static SharedPreferences prefs;
    
    /**
     * Holds one pending message; a second sendSMS before the permission result replaces the first
     * one's number, text and activity.
     */
    private static smsInfo mSMSInfo = new smsInfo();
    
    public static String getCurrentLocale()
    {
        // Only the language part of the default locale, e.g. "en" for both en_US and en_GB.
        return Locale.getDefault().getLanguage();
    }
    
    public static void showDialog( final Activity activity, final String title, final String message )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder( activity );
                alertDialog.setTitle( title );
                alertDialog.setMessage( message );
                alertDialog.setPositiveButton( "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } );
                // Not cancelable, so back presses and outside taps leave it open; only the OK
                // button dismisses it.
                alertDialog.setCancelable( false );
                alertDialog.create().show();
                Log.i( TAG, "showDialog title: " + title + " message: " + message );
            }
        } );
    }
    
    public static void openURL( final Activity activity, final String url )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                activity.startActivity( myIntent );
            }
        } );
    }

    public static void openNookStore( final Activity activity, final String ean )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                Intent nookIntent = new Intent();
                // Resolved by action string only, with no package or component set, so any
                // installed app that declares this action may receive it.
                nookIntent.setAction( "com.bn.sdk.shop.details" );
                nookIntent.putExtra( "product_details_ean", ean );
                nookIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                activity.startActivity( nookIntent );
            }
        } );
    }

    private static SharedPreferences getPrefs( Activity activity )
    {
        if( prefs == null )
        {
            // Uses the application context, so the cached instance is not tied to whichever
            // activity first asked for it.
            prefs = PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext() );
        }
        return prefs;
    }
    
    public static String readPreferencesString( Activity activity, String key, String defaultValue )
    {
    	SharedPreferences prefs = getPrefs( activity );
    	// The contains check returns defaultValue for absent keys; a key stored with another type
    	// (say an int) makes getString throw ClassCastException, so each key must be read with the
    	// type it was written with.
    	return prefs.contains( key ) ? prefs.getString( key, defaultValue ) : defaultValue;
    }

    public static int readPreferencesInt( Activity activity, String key, int defaultValue )
    {
    	SharedPreferences prefs = getPrefs( activity );
    	return prefs.contains( key ) ? prefs.getInt( key, defaultValue ) : defaultValue;
    }
    
    public static boolean readPreferencesBoolean( Activity activity, String key, boolean defaultValue )
    {
    	SharedPreferences prefs = getPrefs( activity );
    	return prefs.contains( key ) ? prefs.getBoolean( key, defaultValue ) : defaultValue;
    }

    public static boolean writePreferencesString( Activity activity, String key, String data )
    {
        SharedPreferences.Editor prefsEditor = getPrefs( activity ).edit();
        prefsEditor.putString( key, data );
        // commit writes synchronously on the calling thread; its result is ignored and the method
        // reports true regardless.
        prefsEditor.commit();
        return true;
    }

    public static boolean writePreferencesInt( Activity activity, String key, int data )
    {
        SharedPreferences.Editor prefsEditor = getPrefs( activity ).edit();
        prefsEditor.putInt( key, data );
        prefsEditor.commit();
        return true;
    }
    
    public static boolean writePreferencesBoolean( Activity activity, String key, boolean data )
    {
        SharedPreferences.Editor prefsEditor = getPrefs( activity ).edit();
        prefsEditor.putBoolean( key, data );
        prefsEditor.commit();
        return true;
    }

    public static void showKeyboard( final Activity activity, final boolean show )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
                View rootView = activity.getWindow().getDecorView();
                if( show )
                {
                    inputMethodManager.showSoftInput( rootView, InputMethodManager.SHOW_FORCED );
                }
                else
                {
                    inputMethodManager.hideSoftInputFromWindow( rootView.getWindowToken(), 0 );
                    // After hiding, the activity is told its window has focus, as if focus had
                    // just returned.
                    activity.onWindowFocusChanged( true );
                }
            }
        } );
    }

    public static int getXDPI( Activity activity )
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        // xdpi is a float and the cast truncates, e.g. 440.6 becomes 440.
        return (int)metrics.xdpi;
    }

    public static int getYDPI( Activity activity )
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        return (int)metrics.ydpi;
    }

    public static String getPackageName( Activity activity )
    {
        return activity.getPackageName();
    }

    public static String getVersionName( Activity activity )
    {
        String version = "";
        try
        {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
            version = pInfo.versionName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // A failed lookup is logged and the empty string set above is returned.
            Log.e( TAG, e.getMessage() );
        }
        return version;
    }

    public static int getVersionCode( Activity activity ) throws PackageManager.NameNotFoundException
    {
        int code = 0;
        try
        {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
            code = pInfo.versionCode;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // The lookup failure is caught here, so callers get 0 rather than the declared
            // exception.
            Log.e( TAG, e.getMessage() );
        }
        return code;
    }

    @SuppressLint( "NewApi" )
    public static String getUDID()
    {
        return Build.SERIAL;
    }

    public static String getCacheDir( Activity activity )
    {
        return activity.getCacheDir().getAbsolutePath();
    }

    public static void sendMail( final Activity activity, final String addr, final String subj, final String body )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                try
                {
                    Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
                    // The message/rfc822 type targets apps that handle mail, and createChooser
                    // lets the user pick one; any failure to start it is logged, not thrown.
                    emailIntent.setType( "message/rfc822" );
                    emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { addr } );
                    emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subj );
                    emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, body );
                    emailIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    activity.startActivity( Intent.createChooser( emailIntent, "" ) );
                }
                catch( Exception e )
                {
                    Log.e( TAG, "Couldn't send mail: " + e.getMessage() );
                }
            }
        } );
    }

    public static void sendSMS( final Activity activity, final String number, final String message )
    {
        // Without SEND_SMS, the message is parked in mSMSInfo and the system prompt is shown; the
        // send then happens later in onRequestPermissionsResult, not here.
        if( ContextCompat.checkSelfPermission( activity, Manifest.permission.SEND_SMS ) != PackageManager.PERMISSION_GRANTED )
        {
            mSMSInfo.saveData( activity, number, message );
            ActivityCompat.requestPermissions( activity, new String[] {Manifest.permission.SEND_SMS}, JS_PERMISSION_REQUEST_SEND_SMS );
        }
        else
        {
            doSendSMS( activity, number, message );
        }
    }

    private static void doSendSMS( Activity activity, String number, String message )
    {
        try
        {
            // No service center address and no delivery intent; the sent intent broadcasts the
            // action "SMS_SENT" with request code 0.
            SmsManager.getDefault().sendTextMessage( number, null, message,
                    PendingIntent.getBroadcast( activity, 0, new Intent( "SMS_SENT" ), 0 ), null );
        }
        catch( Exception e )
        {
            Log.e( TAG, "Couldn't send sms: " + e.getMessage() );
        }
    }

    /**
     * Receives only the request code, not the grant result: it attempts the parked send whenever a
     * message is pending, and if permission was refused the send throws inside doSendSMS and is
     * logged there.
     */
    public static void onRequestPermissionsResult( int requestCode )
    {
        if( requestCode == JS_PERMISSION_REQUEST_SEND_SMS )
        {
            if( mSMSInfo.mActivity != null )
            {
                doSendSMS( mSMSInfo.mActivity, mSMSInfo.mNumber, mSMSInfo.mMessage );
            }

            // Clearing only nulls the activity, which is what marks the slot empty; the old number
            // and text stay but are not read again until saveData overwrites them.
            mSMSInfo.clearData();
        }
    }

    public static String getMetadataValue( Activity activity, String key ) throws PackageManager.NameNotFoundException
    {
        String res = "";
        try
        {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA );
            // Any meta-data value type is turned into a string, e.g. an integer 5 becomes "5"; a
            // missing key leaves the result as the empty string.
            Object obj = ai.metaData.get( key );
            if( obj != null ) res = obj.toString();
        }
        catch( PackageManager.NameNotFoundException e )
        {
            Log.e( TAG, e.getMessage() );
        }
        return res;
    }
    
    public static void lockDeviceOrientation( Activity activity )
    {
        // Locks to the orientation the screen has now: landscape picks USER_LANDSCAPE, and every
        // other value, including undefined, falls to USER_PORTRAIT.
        if( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE );
        }
        else
        {
            activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT );
        }
    }
    
    /** See {@link CommonHelper#lockDeviceOrientation(Activity)} */
    public static void unlockDeviceOrientation( Activity activity )
    {
        // SCREEN_ORIENTATION_USER hands rotation back to the user's own setting.
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
    }

    /**
     * Pending-SMS record; a null mActivity means nothing is pending.
     */
    static class smsInfo
    {
        public Activity mActivity;
        public String mNumber;
        public String mMessage;

        smsInfo()
        {
            mActivity = null;
        }

        void saveData( Activity activity, String number, String message )
        {
            mActivity = activity;
            mNumber = number;
            mMessage = message;
        }

        void clearData()
        {
            mActivity = null;
        }
    }
}
