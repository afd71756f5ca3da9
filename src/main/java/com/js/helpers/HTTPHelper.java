/*
 * Performs HTTP requests for native code and hands each response body back through the native
 * method requestCB. httpRequest posts to the main looper, where an AsyncTask is created and
 * executed; doInBackground runs the blocking request on a worker thread, and onPostExecute, back
 * on the main thread, passes the bytes plus the five long values the caller supplied to requestCB
 * unchanged. A response with status 400 or above still yields its body, read from the error
 * stream, while any exception yields null and no callback at all.
 */
package com.js.helpers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HTTPHelper
{
    /**
     * Bound to the main looper so httpRequest can be called from any thread, including native
     * ones.
     */
    private static Handler handler = new Handler( Looper.getMainLooper() );
    private static String TAG = "HTTPHelper";

    /**
     * Implemented in native code; buf, len, comp, data and networkCBData are whatever httpRequest
     * received, carried through the task without being read.
     */
    public native static void requestCB( byte[] result, long buf, long len, long comp, long data, long networkCBData );

    public static void httpRequest( final String url, final String headers, final String params, final String type, final long buf, final long len, final long comp, final long data, final long networkCBData )
    {
        // AsyncTask instances are meant to be created and executed on the UI thread, hence the
        // post instead of starting the task directly.
        handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                HTTPTask httpTask = new HTTPTask( buf, len, comp, data, networkCBData );
                httpTask.execute( url, headers, params, type );
            }
        } );
    }

    private static class HTTPTask extends AsyncTask<String, Void, byte[]>
    {
        public HTTPTask( long buf, long len, long comp, long data, long networkCBData )
        {
            mBuffer = buf;
            mBufferLength = len;
            mComplete = comp;
            mNetworkCB = data;
            mNetworkCBData = networkCBData;
        }

        @Override
        protected byte[] doInBackground( String... params )
        {
            // Positions follow the execute call in httpRequest: url, headers, body, method.
            String url = params[0];
            String headers = params[1];
            String data = params[2];
            String type = params[3];
            byte[] result = null;
            try
            {
                result = doRequest( url, headers, data, type );
            }
            catch( IOException e )
            {
            }
            // Null when doRequest throws IOException or returns null after catching a failure.
            return result;
        }

        @Override
        protected void onPostExecute( byte[] result )
        {
            // A failed request produces no callback, so native code is not told of the failure
            // here.
            if( result != null )
            {
                requestCB( result, mBuffer, mBufferLength, mComplete, mNetworkCB, mNetworkCBData );
            }
        }

        private byte[] doRequest( String url4Http, String headers, String data, String type ) throws IOException
        {
            InputStream is = null;
            HttpURLConnection conn = null;
            try
            {
                URL url = new URL( url4Http );

                String protocol = url.getProtocol();

                if( protocol.toLowerCase().equals( "https" ) )
                {
                    conn = (HttpsURLConnection)url.openConnection();
                }
                else
                {
                    conn = (HttpURLConnection)url.openConnection();
                }

                // 3000 ms each for connecting and for every blocking read.
                conn.setReadTimeout( 3000 );
                conn.setConnectTimeout( 3000 );
                // type is the HTTP method name, e.g. "GET" or "POST".
                conn.setRequestMethod( type );
                conn.setUseCaches( false );
                conn.setDoInput( true );

                // Headers come as "name:value" pairs separated by '~'
                if( headers != null && headers.length() > 0 )
                {
                    // Example: "Accept:text/plain~X-Id:7" sets two properties; splitting with
                    // limit 2 keeps later colons in the value, so "Time:12:30" sets Time to
                    // "12:30", while an entry without a colon throws and the request returns null.
                    String[] headerArray = headers.split( "~" );

                    for( String header : headerArray )
                    {
                        String[] headerData = header.split( ":", 2 );
                        conn.setRequestProperty( headerData[0], headerData[1] );
                    }
                }
                else
                {
                    // The JSON content type is a default only when no headers are given; a
                    // supplied header list replaces it entirely.
                    conn.setRequestProperty( "Content-Type", "application/json" );
                }

                // A null body sends nothing, but an empty string still switches on output and
                // sends Content-Length 0.
                if( data != null )
                {
                    byte[] body = data.getBytes( "UTF-8" );
                    // Length counts UTF-8 bytes, not characters, e.g. "é" gives 2.
                    conn.setRequestProperty( "Content-Length", "" + body.length );
                    conn.setDoOutput( true );

                    DataOutputStream wr = new DataOutputStream( conn.getOutputStream() );
                    wr.write( body );
                    wr.flush();
                    wr.close();
                }

                // getOutputStream already connects when a body was written, and connect is ignored
                // on an open connection; without a body this call opens it.
                conn.connect();

                // Error responses are read from the error stream so their body comes back too; the
                // status code itself is not passed on, so callers see success and error bodies
                // alike.
                final boolean error = conn.getResponseCode() >= 400;
                if( error )
                {
                    is = conn.getErrorStream();
                }
                else
                {
                    is = conn.getInputStream();
                }

                final ByteArrayOutputStream bs = new ByteArrayOutputStream();
                int length;
                // Reads in 4096-byte chunks until end of stream, holding the whole body in memory.
                byte[] temp = new byte[4096];
                while( ( length = is.read(temp) ) != -1 )
                {
                    bs.write( temp, 0, length );
                }

                return bs.toByteArray();
            }
            catch( Exception ex )
            {
                // Any failure, including ones raised while reading, is logged with its url, the
                // connection is dropped and null is returned; the finally block still closes the
                // stream.
                Log.e( TAG, "doRequest exception: " + ex.toString() );
                Log.e( TAG, "for url: " + url4Http );
                if( conn != null )
                {
                    conn.disconnect();
                }
                return null;
            }
            finally
            {
                if( is != null )
                {
                    is.close();
                }
            }
        }

        private static List<String> GetResponseHeaders( HttpURLConnection httpConnection )
        {
            List<String> Headers = new ArrayList<String>();
            int i = 0;

            while( true )
            {
                String headerKey;

                headerKey = httpConnection.getHeaderFieldKey( i );

                if( headerKey == null )
                {
                    break;
                }

                Headers.add( headerKey + ":" + httpConnection.getHeaderField( i ) );
                ++i;
            }

            return Headers;
        }

        private static void trustAllHosts()
        {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager()
            {
                public X509Certificate[] getAcceptedIssuers()
                {
                    return null;
                }

                public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException
                {
                }

                public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException
                {
                }
            }};

            // Install the all-trusting trust manager
            try
            {
                final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
                {
                    public boolean verify( String hostname,SSLSession session )
                    {
                        Log.i( TAG, "Approving certificate for " + hostname );
                        return true;
                    }
                };
                HttpsURLConnection.setDefaultHostnameVerifier( DO_NOT_VERIFY );

                SSLContext sc = SSLContext.getInstance( "TLS" );
                sc.init( null, trustAllCerts, new SecureRandom() );
                HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        /**
         * Opaque values from native code, stored at construction and only passed back through
         * requestCB.
         */
        private long mBuffer;
        private long mBufferLength;
        private long mComplete;
        private long mNetworkCB;
        private long mNetworkCBData;
    }
}
