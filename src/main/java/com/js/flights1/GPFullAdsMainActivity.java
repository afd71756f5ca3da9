/*
 * Main game activity. Its class initializer loads two native libraries, and onCreate registers a
 * notifications helper before the base class's onCreate runs, then starts ad loading with the
 * build's ad unit id.
 */
package com.js.flights1;

import android.os.Bundle;

import com.js.admob.AdMobHelper;
import com.js.helpers.JSGameActivity;
import com.js.helpers.notifications.NotificationsHelper;

public class GPFullAdsMainActivity extends JSGameActivity
{
    static
    {
        System.loadLibrary( "bass" );
        System.loadLibrary( "game-core-lib" );
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.addHelper( new NotificationsHelper( this, R.drawable.local_notification_icon, R.string.app_name ) );
        
        super.onCreate( savedInstanceState );
        
        AdMobHelper.init( this, BuildConfig.ADMOB_UNIT_ID );
    }
}
