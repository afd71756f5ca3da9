/* Stand-in for the Google Mobile Ads SDK (ads service, not rebuilt): only what AdMobHelper calls. */
package com.google.android.gms.ads;

public class AdError
{
    private final int mCode;
    private final String mDomain;
    private final String mMessage;

    public AdError( int code, String message, String domain )
    {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() { return mCode; }

    public String getDomain() { return mDomain; }

    public String getMessage() { return mMessage; }
}
