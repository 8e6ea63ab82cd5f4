/*
 * Runs RestClient.execute against a local HttpServer and holds the helpers that ApiRequestTest
 * also uses. serve() starts the server on a free port and points the GateWay url at it, reply()
 * answers after a delay, stop() shuts the server and its threads down, and offline() removes the
 * active network. Req is a minimal ApiRequest with a fixed path and a settable method, parsed into
 * ItsResult, and code() turns a RestException into its error code.
 */
package com.talnero.paysdk.base.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.sun.net.httpserver.*;
import com.talnero.common.context.AppContext;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.config.UrlKey;
import com.talnero.paysdk.base.net.api.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    public static class ItsResult extends RestResult {
        public String value;

        @Override public void parse(JSONObject json) throws JSONException {
            super.parse(json);
            // optString gives an empty string when "value" is absent.
            value = json.optString("value");
        }
    }

    static class Req extends ApiRequest<ItsResult> {
        /**
         * GET unless a test changes it before executing.
         */
        String method = "GET";
        Req() { super(ItsResult.class); }
        @Override public String getPath() { return "/p"; }
        @Override public String getMethod() { return method; }
    }

    // A server on 127.0.0.1 that the gateway url points at; handlers run side by side.
    static HttpServer serve(HttpHandler handler) throws IOException {
        // AppContext is set to the Robolectric application before any request is built.
        AppContext.set(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back for the gateway url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        AppConfig.setUrl(UrlKey.GateWay, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void stop(HttpServer server) {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow(); // ends a handler still sleeping
    }

    static void reply(HttpExchange ex, int status, String body, int delay) throws IOException {
        // An interrupt from shutdownNow ends the handler without sending anything.
        try { Thread.sleep(delay); } catch (InterruptedException e) { return; }
        // The length given is the character count, which equals the byte count only for ASCII
        // bodies like those used here.
        ex.sendResponseHeaders(status, body.length());
        ex.getResponseBody().write(body.getBytes());
        ex.close();
    }

    /**
     * Splits on "&" without decoding, so encoded values are compared as sent.
     */
    static List<String> pairs(String s) { return List.of(s.split("&")); }

    static void offline() {
        // A null active NetworkInfo is what makes the client see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    HttpServer server;
    /**
     * Volatile because handler threads write query and body and read answer, status and delay.
     */
    volatile String query, body, answer = "{\"bizCode\":\"0000\",\"value\":\"v\"}";
    volatile int status = 200, delay;

    @Before
    public void start() throws IOException {
        server = serve(ex -> {
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes());
            reply(ex, status, answer, delay);
        });
    }

    @After public void end() { stop(server); }

    private static int code(Req req) {
        // Returns the error code carried by the RestException, or 0 when the call succeeds.
        try { new RestClient().execute(req); } catch (RestException e) { return e.errorCode; }
        return 0;
    }

    @Test
    public void getPutsParamsInTheUrlAndJsonBecomesAResponse() throws Exception {
        // The query holds 9 pairs: the 2 put here plus 7 default ones, and "a b" is form-encoded
        // as "a+b".
        Req req = new Req();
        req.putParam("q", "a b");
        req.putParam("n", 7);
        assertEquals("v", new RestClient().execute(req).getJson().getString("value"));
        assertTrue(query, pairs(query).size() == 9 && pairs(query).containsAll(List.of("q=a+b", "n=7", "api_version=1")));
    }

    @Test
    public void postSendsParamsAsJsonOrAsAForm() throws Exception {
        // A POST sends its parameters as a JSON body by default: 8 keys, that is "q" plus the 7
        // defaults, with "x y&z" kept as is.
        Req req = new Req();
        req.method = "POST";
        req.putParam("q", "x y&z");
        new RestClient().execute(req);
        JSONObject json = new JSONObject(body);
        assertTrue(body, json.length() == 8 && json.getString("q").equals("x y&z"));
        // A form Content-Type header switches the body to url-encoded pairs, so the space becomes
        // "+" and "&" becomes "%26".
        req.putHeader("Content-Type", "application/x-www-form-urlencoded");
        new RestClient().execute(req);
        assertTrue(body, pairs(body).size() == 8 && pairs(body).containsAll(List.of("q=x+y%26z", "sdk_version=10169")));
    }

    @Test
    public void eachFailureGivesItsCode() {
        // An HTTP error status comes back as the code itself, 500 here.
        status = 500;
        assertEquals(500, code(new Req()));
        Req put = new Req();
        put.method = "PUT";
        // PUT is refused with 10010.
        assertEquals(10010, code(put));
        status = 200;
        // A body that is not JSON gives 10004.
        answer = "not json";
        assertEquals(10004, code(new Req()));
        // A 3000 ms reply against a 300 ms read timeout gives 10008.
        delay = 3000;
        Req slow = new Req();
        slow.setReadTimeout(300);
        assertEquals(10008, code(slow));
        // With the server stopped the connection fails with 10005; with no network at all the code
        // is 10007.
        stop(server);
        assertEquals(10005, code(new Req()));
        offline();
        assertEquals(10007, code(new Req()));
    }
}
