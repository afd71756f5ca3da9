package com.js.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the game. It keeps the helpers added before onCreate and hands them its
 * lifecycle calls.
 */
public class JSGameActivity extends Activity
{
    private final List<JSHelper> mHelpers = new ArrayList<JSHelper>();
    
    public void addHelper( JSHelper helper )
    {
        mHelpers.add( helper );
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        for( JSHelper helper : mHelpers )
        {
            helper.onCreate( savedInstanceState );
        }
    }
    
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        CommonHelper.onRequestPermissionsResult( requestCode );
    }
    
    /**
     * Whenever the game has focus, it runs in full screen, with the system bars hidden.
     */
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        if( hasFocus )
        {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
        }
    }
}
