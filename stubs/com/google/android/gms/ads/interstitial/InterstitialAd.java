/* Stand-in for the Google Mobile Ads SDK (ads service, not rebuilt): only what AdMobHelper calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** An ad is shown at most once: the player closes it at once, and a second show fails. */
public class InterstitialAd
{
    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final Handler sHandler = new Handler( Looper.getMainLooper() );

    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public static void load( Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback )
    {
        sHandler.post( new Runnable()
        {
            public void run()
            {
                // Decides by id pattern alone, without the ad request the real SDK makes.
                if( adUnitId != null && adUnitId.matches( "ca-app-pub-\\d+/\\d+" ) )
                {
                    callback.onAdLoaded( new InterstitialAd() );
                }
                else
                {
                    callback.onAdFailedToLoad( new LoadAdError( 1, "Invalid request: malformed ad unit id " + adUnitId, DOMAIN ) );
                }
            }
        } );
    }

    public void setFullScreenContentCallback( FullScreenContentCallback callback )
    {
        mCallback = callback;
    }

    public void show( Activity activity )
    {
        sHandler.post( new Runnable()
        {
            public void run()
            {
                if( mShown )
                {
                    mCallback.onAdFailedToShowFullScreenContent( new AdError( 0, "The ad has already been shown.", DOMAIN ) );
                    return;
                }
                mShown = true;
                // Dismissed fires at once here; the SDK fires it when the user closes the ad.
                mCallback.onAdShowedFullScreenContent();
                mCallback.onAdDismissedFullScreenContent();
            }
        } );
    }
}
