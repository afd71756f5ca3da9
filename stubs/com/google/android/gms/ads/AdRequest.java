/* Stand-in for the Google Mobile Ads SDK (ads service, not rebuilt): only what AdMobHelper calls. */
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
