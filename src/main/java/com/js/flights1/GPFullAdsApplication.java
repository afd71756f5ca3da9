/*
 * Application subclass extending MultiDexApplication; onCreate adds nothing beyond the superclass.
 */
package com.js.flights1;

import androidx.multidex.MultiDexApplication;

public class GPFullAdsApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
