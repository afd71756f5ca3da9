/*
 * Tests HTTPHelper.httpRequest against a local HttpServer on a free loopback port. The native
 * callback requestCB is replaced through a Robolectric shadow that records its arguments. The
 * server records each exchange and body and answers 404 "no such flight" for /missing and 200 "ok
 * <path>" for any other path. awaitCalls polls for the callbacks. The tests check method, header
 * parsing, content type, UTF-8 body, callback values and order, and which failures reach
 * requestCB.
 */
package com.js.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.js.flights1.GPFullAdsMainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering the shadow routes every HTTPHelper.requestCB call into NativeEngine.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = HTTPHelperTest.NativeEngine.class )
public class HTTPHelperTest
{
    /** Stands in for the native engine, which receives requestCB: it records each call. */
    @Implements( HTTPHelper.class )
    public static class NativeEngine
    {
        /**
         * Static because shadow methods are static; start clears it for each test.
         */
        static final List<Object[]> calls = new ArrayList<Object[]>();

        @Implementation
        protected static void requestCB( byte[] result, long buf, long len, long comp, long data, long networkCBData )
        {
            // The five longs are boxed as Long, so the assertions compare against 1L and so on.
            calls.add( new Object[] { new String( result ), buf, len, comp, data, networkCBData } );
        }
    }

    private final List<HttpExchange> received = new ArrayList<HttpExchange>();
    private final List<String> bodies = new ArrayList<String>();
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception
    {
        Robolectric.buildActivity( GPFullAdsMainActivity.class ).setup();
        NativeEngine.calls.clear();
        // Port 0 lets the system choose a free port, read back into base.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            received.add( exchange );
            // The body is read whole before the reply, so a POST's text is available for the
            // assertions.
            bodies.add( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
            boolean missing = exchange.getRequestURI().getPath().equals( "/missing" );
            byte[] answer = ( missing ? "no such flight" : "ok " + exchange.getRequestURI().getPath() ).getBytes();
            // The declared length matches the bytes written, so the client reads exactly the
            // answer.
            exchange.sendResponseHeaders( missing ? 404 : 200, answer.length );
            try( OutputStream out = exchange.getResponseBody() ) { out.write( answer ); }
        } );
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        // Stops at once, without waiting for open exchanges.
        server.stop( 0 );
    }

    /** Requests run one after another, so once the last callback is in, all the others are too. */
    private static void awaitCalls( int count ) throws InterruptedException
    {
        // At most 500 rounds of about 10 ms, about five seconds, idling the main looper each round
        // so work posted to it runs.
        for( int i = 0; i < 500 && NativeEngine.calls.size() < count; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
        // Fails if too few or too many callbacks arrived.
        assertEquals( count, NativeEngine.calls.size() );
    }

    @Test
    public void responsesReachRequestCBWithTheNativeValues() throws Exception
    {
        // The header string splits on "~" into lines, each split at its first colon only:
        // "X-Departs:10:45" arrives as the value "10:45".
        HTTPHelper.httpRequest( base + "/flights", "Accept:text/plain~X-Flight:12~X-Departs:10:45", null, "GET", 1, 2, 3, 4, 5 );
        // An empty header string sends no custom headers; a body brings Content-Type
        // application/json and is sent as UTF-8, as the non-ASCII character shows.
        HTTPHelper.httpRequest( base + "/seats", "", "{\"seat\":3,\"name\":\"Zoë\"}", "POST", 6, 7, 8, 9, 10 );
        awaitCalls( 2 );
        // Callbacks arrive in request order, each with the five numbers passed unchanged.
        assertArrayEquals( new Object[] { "ok /flights", 1L, 2L, 3L, 4L, 5L }, NativeEngine.calls.get( 0 ) );
        assertArrayEquals( new Object[] { "ok /seats", 6L, 7L, 8L, 9L, 10L }, NativeEngine.calls.get( 1 ) );
        assertEquals( "GET", received.get( 0 ).getRequestMethod() );
        assertEquals( "text/plain", received.get( 0 ).getRequestHeaders().getFirst( "Accept" ) );
        assertEquals( "12", received.get( 0 ).getRequestHeaders().getFirst( "X-Flight" ) );
        assertEquals( "10:45", received.get( 0 ).getRequestHeaders().getFirst( "X-Departs" ) );
        // A GET with a null body sends no Content-Type.
        assertNull( received.get( 0 ).getRequestHeaders().getFirst( "Content-Type" ) );
        assertEquals( "POST", received.get( 1 ).getRequestMethod() );
        assertEquals( "application/json", received.get( 1 ).getRequestHeaders().getFirst( "Content-Type" ) );
        assertEquals( "{\"seat\":3,\"name\":\"Zoë\"}", bodies.get( 1 ) );
    }

    @Test
    public void errorBodiesAreHandedOnAndFailedConnectionsAreNot() throws Exception
    {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // first request is refused.
        try( ServerSocket socket = new ServerSocket( 0 ) ) { closedPort = socket.getLocalPort(); }
        HTTPHelper.httpRequest( "http://127.0.0.1:" + closedPort + "/", "", null, "GET", 1, 1, 1, 1, 1 );
        HTTPHelper.httpRequest( base + "/missing", "", null, "GET", 2, 2, 2, 2, 2 );
        // Only one callback is expected: the 404 body is handed on, the refused connection gives
        // none.
        awaitCalls( 1 );
        assertArrayEquals( new Object[] { "no such flight", 2L, 2L, 2L, 2L, 2L }, NativeEngine.calls.get( 0 ) );
    }
}
