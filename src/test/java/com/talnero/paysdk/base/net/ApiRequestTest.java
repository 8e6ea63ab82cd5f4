/*
 * Drives ApiRequest.send against a local HTTP server built with the RestClientTest helpers. The
 * server handler records the raw query and replies with answer after delay ms, with each "N"
 * replaced by the running request count. The handler set in start() appends "ok value" on success
 * or the ErrorAction name on error to seen. send() then waits for one new entry and runs the main
 * looper, so toasts, dialogs and queued results are in place before a test checks them.
 */
package com.talnero.paysdk.base.net;

import static android.os.Looper.getMainLooper;
import static com.talnero.paysdk.base.net.RestClientTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.*;
import com.talnero.paysdk.base.net.api.*;

import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * Written by the handler callbacks and read by poll, possibly from different threads.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    final AtomicInteger count = new AtomicInteger();
    /**
     * Volatile because the server's handler threads read answer and delay and write query while
     * the test thread does the opposite.
     */
    volatile String query, answer;
    volatile int delay;
    HttpServer server;
    FragmentActivity activity;
    Req req;

    @Before
    public void start() throws Exception {
        server = serve(ex -> {
            query = ex.getRequestURI().getRawQuery();
            // With answer {"value":"N"}, the second request is answered with value "2", which
            // tells replies apart.
            reply(ex, 200, answer.replace("N", "" + count.incrementAndGet()), delay);
        });
        req = new Req();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        req.setListener(new ResultHandler() {
            @Override public void onSuccess(Context c, RestResult r) { seen.add("ok " + ((ItsResult) r).value); }

            // Records only the action name; List.add on this list returns true, so onError returns
            // true.
            @Override public boolean onError(Exception e, Context c, RestResult r, ErrorAction a) { return seen.add(a.name()); }
        });
    }

    @After public void end() { stop(server); }

    // Waits up to 5 s for done, running posted work on the way when idle is set.
    private static void poll(BooleanSupplier done, boolean idle) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // Robolectric runs main-looper work only when told to, so results posted to it are
            // delivered here.
            if (idle) shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if done never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    private void send(String answer) throws Exception {
        this.answer = answer;
        // Takes the size before sending so that only an entry added by this send ends the wait.
        int before = seen.size();
        req.send(activity);
        poll(() -> seen.size() > before, true);
        // One more run of the looper delivers anything posted after the entry that ended the wait.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void successReachesTheHandlerAndDefaultsAreSent() throws Exception {
        send("{\"bizCode\":\"0000\",\"value\":\"v\"}");
        assertEquals(List.of("ok v"), seen);
        // The query carries the default api_version, os_type and sdk_version pairs; the failure
        // message shows the whole query.
        assertTrue(query, pairs(query).containsAll(List.of("api_version=1", "os_type=android", "sdk_version=10169")));
    }

    @Test
    public void code0011ShowsADialogWhoseButtonsReportExit() throws Exception {
        // bizCode 0011 first reports HasDealErr and shows a dialog under the tag bizErrorDialog.
        send("{\"bizCode\":\"0011\",\"message\":\"m\"}");
        var f = activity.getSupportFragmentManager().findFragmentByTag("bizErrorDialog");
        var dialog = (AlertDialog) ((DialogFragment) f).getDialog();
        // Both the positive and the negative button report Exit, giving two more entries.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("HasDealErr", "Exit", "Exit"), seen);
    }

    @Test
    public void otherFailuresShowTheirMessage() throws Exception {
        // Any other bizCode toasts the server's message and reports None.
        send("{\"bizCode\":\"0099\",\"message\":\"bad\"}");
        assertEquals("bad", getTextOfLatestToast());
        // The server waits 3000 ms against a 300 ms read timeout, so this send times out.
        delay = 3000;
        req.setReadTimeout(300);
        send("{}");
        assertEquals("Network connection timeout", getTextOfLatestToast());
        // With no active network the send fails with the no-network toast, again as None.
        offline();
        send("{}");
        assertEquals("No network, please check your network settings.", getTextOfLatestToast());
        assertEquals(List.of("None", "None", "None"), seen);
    }

    @Test
    public void aSecondSendCancelsTheFirst() throws Exception {
        answer = "{\"bizCode\":\"0000\",\"value\":\"N\"}";
        // Sent without waiting, so a second send can start while the first result is still queued.
        req.send(activity);
        // The first answer is in and its result posted, but not yet delivered.
        poll(() -> count.get() == 1 && !shadowOf(getMainLooper()).isIdle(), false);
        send(answer);
        // Only the second answer reaches the handler, so the first result was dropped when the
        // second send started.
        assertEquals(List.of("ok 2"), seen);
    }
}
