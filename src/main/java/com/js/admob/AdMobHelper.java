/*
 * Loads and shows one full-screen interstitial ad through the Google Mobile Ads SDK, keeping at
 * most one loaded ad in a static field shared by every caller. init starts SDK initialization,
 * records the ad unit id and requests the first ad, so it has to run before loadAd or
 * showInterstitial can do anything. Loading and showing are both posted to the activity's UI
 * thread. The load callback stores the ad and attaches a content callback that clears the field
 * when the ad is dismissed or fails to show. Clearing does not fetch a replacement, so a caller
 * must call loadAd again before the next show.
 */
package com.js.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobHelper
{
    /**
     * Null until a load succeeds, and null again after the ad is dismissed, fails to show or fails
     * to load; loadAd skips while it holds an ad, and showInterstitial shows only when it is set.
     */
    private static InterstitialAd mInterstitial;
    private static String mUnitId;
    private static String TAG = "AdMobHelper";
    
    public static void init( final Activity activity, String unitId )
    {
        // Initialization is started but not awaited: the listener only logs, and the ad request
        // below is issued straight away.
        MobileAds.initialize( activity, new
                OnInitializationCompleteListener()
                {
                    @Override
                    public void onInitializationComplete( InitializationStatus initializationStatus )
                    {
                        Log.d( TAG, "onInitializationCompleteListener" );
                    }
                } );
        
        // Stored before loadAd because the posted load reads mUnitId when it runs, not when it is
        // posted.
        mUnitId = unitId;
        
        loadAd( activity );
    }
    
    public static void loadAd( final Activity activity )
    {
        // The field is set only inside onAdLoaded, so calls made while an earlier request is still
        // pending pass this check and start another request.
        if( mInterstitial != null ) return;
        
        // The request is started on the UI thread, the same thread showInterstitial uses to read
        // the field.
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                final AdRequest adRequest = new AdRequest.Builder().build();
                
                InterstitialAd.load( activity, mUnitId, adRequest, new
                        InterstitialAdLoadCallback()
                        {
                            @Override
                            public void onAdLoaded( InterstitialAd interstitialAd )
                            {
                                // The mInterstitial reference will be null until
                                // an ad is loaded.
                                mInterstitial = interstitialAd;
                                Log.d( TAG, "onAdLoaded" );
                                // The content callback is attached as soon as the ad arrives, so
                                // whether a shown ad is dismissed or fails to show, the field
                                // returns to null and loadAd can request a new one.
                                mInterstitial.setFullScreenContentCallback( new
                                                                                    FullScreenContentCallback()
                                {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitial = null;
                                        Log.d( TAG, "The ad was dismissed." );
                                    }
                                    
                                    @Override
                                    public void onAdFailedToShowFullScreenContent( AdError adError )
                                    {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitial = null;
                                        Log.d( TAG, "The ad failed to show." );
                                    }
                                    
                                    @Override
                                    public void onAdShowedFullScreenContent()
                                    {
                                        // Called when fullscreen content is shown.
                                        Log.d( TAG, "The ad was shown." );
                                    }
                                } );
                            }
                            
                            @Override
                            public void onAdFailedToLoad( LoadAdError adError )
                            {
                                Log.i( TAG, adError.getMessage() );
                                // Keeps the field null so the next loadAd call tries again;
                                // nothing here retries automatically.
                                mInterstitial = null;
                                
                                // Builds one log line from the error's domain, numeric code and
                                // message.
                                String error = String.format(
                                        "domain: %s, code: %d, message: %s",
                                        adError.getDomain(),
                                        adError.getCode(),
                                        adError.getMessage() );
                                
                                Log.d( TAG, "onAdFailedToLoad() with error: " + error );
                            }
                        } );
            }
        } );
    }
    
    public static void showInterstitial( final Activity activity )
    {
        activity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                // Checked when the Runnable runs on the UI thread, not when showInterstitial is
                // called; with no ad loaded the call does nothing and no load is triggered.
                if( mInterstitial != null )
                {
                    mInterstitial.show( activity );
                }
            }
        } );
    }
}
