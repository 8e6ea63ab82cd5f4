/*
 * Drives SPWebActivity, the cashier web screen, through a real pay call. open() sets the cashier
 * url, pays PayServiceTest.ORDER, and builds the screen from the started intent with show().
 * invoke() calls the page bridge's invokeNative with a {"method","data"} message as the page
 * would. PostingWebView keeps what the screen posts to the WebView, and lastScript() runs the main
 * looper and returns the last callback sent to JavaScript. The tests cover the pay result,
 * title-bar url params, back handling, exit popups, page hooks, recreation and url parsing.
 */
package com.talnero.paysdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.talnero.paysdk.R;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.config.UrlKey;
import com.talnero.paysdk.pay.PayService;
import com.talnero.paysdk.pay.PayServiceTest;
import com.talnero.paysdk.pay.manager.PayManager;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SPWebActivityTest.PostingWebView.class)
public class SPWebActivityTest {
    /**
     * Tests add query params to this url to choose the title bar, orientation and exit popup.
     */
    private static final String CASHIER = "https://payments.example/paySDK/cashier";
    private final List<String> events = new ArrayList<>();
    private AppActivity app;
    private Intent intent;
    private ActivityController<SPWebActivity> controller;
    private SPWebActivity activity;
    private WebView webView;

    /**
     * Records what loadContent posts, which Robolectric's WebView does not.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The url and the post body joined by a single space.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + " " + new String(postData);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the tasks, bridge scripts and throttle so that every pay here starts the screen.
        app = PayServiceTest.startApp();
        events.clear();
        PayService.setPayListener((context, name, params) -> events.add(name + params.get("path")));
    }

    private void open(String url) {
        // Must be set before pay, since the started screen loads this url.
        AppConfig.setUrl(UrlKey.CashierUrl, url);
        assertTrue(PayServiceTest.pay(PayServiceTest.ORDER));
        intent = shadowOf(app).getNextStartedActivity();
        show(null);
    }

    private void show(Bundle state) {
        controller = Robolectric.buildActivity(SPWebActivity.class, intent);
        // Passing a Bundle recreates the screen from saved state.
        controller = state == null ? controller.setup() : controller.setup(state);
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    private String invoke(String method, String data) throws Exception {
        // The object registered under "SPBridge"; invokeNative is reached by reflection, since its
        // type is not referenced here.
        Object bridge = shadowOf(webView).getJavascriptInterface("SPBridge");
        Method invokeNative = bridge.getClass().getMethod("invokeNative", String.class);
        invokeNative.setAccessible(true);
        // data goes in as a quoted JSON string, e.g.
        // {"method":"getParam","data":"{\"key\":\"k\"}"}.
        return (String) invokeNative.invoke(bridge, "{\"method\":\"" + method + "\",\"data\":" + JSONObject.quote(data) + "}");
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the looper lets the click's posted work finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        // Callbacks are posted, so the looper is run before the list is read; an empty string
        // means none.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
    }

    @Test
    public void thePagesPayResultEndsTheScreenAndReachesJavaScript() throws Exception {
        open(CASHIER);
        // The cashier url is posted with the order as form params.
        String posted = ((PostingWebView) Shadow.extract(webView)).posted;
        assertTrue(posted, posted.startsWith(CASHIER + " ") && posted.contains("orderId=o1") && posted.contains("totalAmount=9.99"));
        assertEquals("m1", invoke("getMerchantId", ""));
        // setParam and getParam keep a key and value for the page.
        invoke("setParam", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", invoke("getParam", "{\"key\":\"k\"}"));
        // A payResult from the page finishes the screen; the callback adds the order's "extra" and
        // errorCode 0.
        invoke("payResult", "{\"status\":\"SUCCESS\",\"orderId\":\"o1\",\"totalAmount\":\"9.99\"}");
        assertTrue(activity.isFinishing());
        assertEquals("cc.onPay('k1','{\\\"status\\\":\\\"SUCCESS\\\",\\\"orderId\\\":\\\"o1\\\",\\\"totalAmount\\\":\\\"9.99\\\","
                + "\\\"extra\\\":\\\"x1\\\",\\\"errorCode\\\":0}')", lastScript());
        assertTrue(events.toString(), events.contains("Page_In/Cashier/0/0"));
    }

    @Test
    public void theUrlSetsTheTitleBar() {
        // style=2 hides the title bar, screen=horizontal gives landscape full screen, and
        // showClose=1 gives a close button that finishes the screen.
        open(CASHIER + "?style=2&screen=horizontal&showClose=1");
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());

        // 31 s lets the previous pending task expire, so the next pay starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // screen=vertical gives portrait with the title bar shown but no return or close button.
        open(CASHIER + "?screen=vertical");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.return_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.close_button).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // An empty WebParam with id 0 shows the empty view.
        SPWebActivity.start(app, new WebParam(), 0);
        intent = shadowOf(app).getNextStartedActivity();
        show(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void backGoesBackInThePageElseCancels() throws Exception {
        open(CASHIER);
        // With an onBackPressed hook set, back calls that page function with an empty object
        // instead of leaving.
        invoke("setParam", "{\"key\":\"onBackPressed\",\"value\":\"page.back\"}");
        activity.onBackPressed();
        assertEquals("javascript:page.back({})", shadowOf(webView).getLastLoadedUrl());
        // An empty value clears the hook; back then goes back in the WebView while it can, and
        // leaves only when it cannot.
        invoke("setParam", "{\"key\":\"onBackPressed\",\"value\":\"\"}");
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving this way sends CANCEL with errorCode 10009 and the cancel message.
        assertEquals("cc.onPay('k1','{\\\"status\\\":\\\"CANCEL\\\",\\\"orderId\\\":\\\"t1\\\",\\\"totalAmount\\\":\\\"9.99\\\","
                + "\\\"extra\\\":\\\"x1\\\",\\\"errorCode\\\":10009,\\\"errorMessage\\\":\\\"The user cancelled the payment.\\\"}')", lastScript());
    }

    @Test
    public void anExitPopupAsksBeforeLeaving() throws Exception {
        // exitType 1 reports PENDING on leaving and 2 reports CANCEL.
        for (String[] exit : new String[][]{{"1", "PENDING"}, {"2", "CANCEL"}}) {
            String popup = "{\"content\":\"Leave now\",\"buttons\":{\"okBtn\":\"Quit\",\"cancelBtn\":\"Stay\"},\"exitType\":" + exit[0] + "}";
            // The popup JSON travels url-encoded in the exitPopup query param.
            String url = CASHIER + "?exitPopup=" + URLEncoder.encode(popup, "UTF-8");
            open(url);
            // The screen reads the popup from the url the page starts with, so onPageStarted is
            // fed by hand.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            activity.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Leave now", shadowOf(dialog).getMessage().toString());
            // The negative button, "Stay", keeps the screen open; a second back and the positive
            // button, "Quit", leave.
            click(dialog, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertTrue(lastScript(), lastScript().contains("\\\"status\\\":\\\"" + exit[1] + "\\\""));
            // 3 s passes the 2 s start window before the next round's pay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The popup's show and both clicks are reported with the button labels.
        assertTrue(events.toString(), events.containsAll(List.of("Page_In/Cashier/0/0", "Popup_Show/BankPay/Leave/0",
                "Popup_Click/BankPay/Leave/Stay", "Popup_Click/BankPay/Leave/Quit")));
    }

    @Test
    public void thePageIsToldWhatHappensToTheScreen() throws Exception {
        open(CASHIER);
        // Each hook name is mapped to a page function that the screen calls on that event.
        for (String hook : new String[]{"onKeyBoardEvent", "onPause", "onResume"}) {
            invoke("setParam", "{\"key\":\"" + hook + "\",\"value\":\"page." + hook + "\"}");
        }
        View decor = activity.getWindow().getDecorView();
        // Laying the decor view out 600 px taller and dispatching a global layout makes the screen
        // measure a keyboard height and report old and new values to the page.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() + 600);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:page.onKeyBoardEvent({\"oldVal\":0,\"newVal\":" + activity.getKeyboardHeight() + "})",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getKeyboardHeight() > 0);
        // Pausing calls the onPause hook with an empty object.
        controller.pause();
        assertEquals("javascript:page.onPause({})", shadowOf(webView).getLastLoadedUrl());

        // The progress bar shows below 100 and hides at 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());

        // An https url stays in the WebView; another scheme is handled by starting an activity
        // with that url as its data.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://payments.example/bank"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bank://pay?o=1"));
        assertEquals("bank://pay?o=1", shadowOf(activity).getNextStartedActivity().getDataString());

        // GAStats passes the event name and path to the pay listener.
        invoke("GAStats", "{\"eventName\":\"Bank_Click\",\"path\":\"/Cashier/Bank/0\",\"params\":{\"bank\":\"b1\"}}");
        assertTrue(events.toString(), events.contains("Bank_Click/Cashier/Bank/0"));
        // The OK button calls the dialog's callback with {"button":"ok"}.
        invoke("showDialog", "{\"content\":\"Pay now?\",\"okBtn\":\"Yes\",\"callback\":\"page.answer\"}");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:page.answer({\"button\":\"ok\"})", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theScreenSurvivesBeingRecreated() throws Exception {
        open(CASHIER);
        Bundle state = new Bundle();
        // Tasks are cleared after saving, so the recreated screen must rebuild from the Bundle
        // alone.
        controller.saveInstanceState(state);
        PayManager.getInstance().getTasks().clear();
        show(state);
        // The recreated screen still knows the merchant and posts the cashier url again.
        assertEquals("m1", invoke("getMerchantId", ""));
        assertTrue(((PostingWebView) Shadow.extract(webView)).posted.startsWith(CASHIER));
    }

    @Test
    public void urlParamsAndPopups() {
        // A url without a query, or with an empty one, gives null.
        assertNull(SPWebActivity.parseUrlParams("https://h/p"));
        assertNull(SPWebActivity.parseUrlParams("https://h/p?"));
        // A piece without "=" is joined to the value before it, giving "1&junk", and %20 decodes
        // to a space.
        assertEquals("{a=1&junk, b=x y}", SPWebActivity.parseUrlParams("https://h/p?a=1&junk&b=x%20y").toString());
        // A pair with two "=" signs is dropped, leaving an empty map.
        assertEquals("{}", SPWebActivity.parseUrlParams("https://h/p?a=b=c").toString());
        try {
            SPWebActivity.parseUrlParams(" ");
            throw new AssertionError("an empty url passed");
        } catch (IllegalArgumentException expected) {
            // checkNotEmpty
        }
        // The popup parser gives null when exitPopup is not JSON or is absent.
        assertNull(PopupManager.getInstance().parse("https://h/p?exitPopup=notjson"));
        assertNull(PopupManager.getInstance().parse("https://h/p?a=1"));
    }
}
