/* Stand-in for the Google Mobile Ads SDK (ads service, not rebuilt): only what AdMobHelper calls. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
