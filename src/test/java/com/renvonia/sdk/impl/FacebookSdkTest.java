/*
 * Robolectric tests that drive FacebookSdk only through AppActivity.callSdk, as the game's
 * JavaScript would, and check the scripts collected in Cocos2dxJavascriptJavaBridge.scripts.
 * start() resets the static state before each test, so results from one test don't leak into the
 * next. Activity results are delivered with receiveResult, and the main looper is idled so that
 * posted work runs before the assertions.
 */
package com.renvonia.sdk.impl;

import static org.cocos2dx.javascript.AppActivity.callSdk;
import static org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.scripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.a.g;
import com.facebook.a_2;
import com.facebook.p;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookSdkTest {
    /**
     * Every request carries cbkey "k" and a callback template whose two %s are filled by the SDK,
     * giving cc.cb('k', answer).
     */
    private static final String CB = "\"cbkey\":\"k\",\"callback\":\"cc.cb('%s','%s')\"";
    /**
     * Each answer is JSON inside a single-quoted JS string, so its quotes appear as \\\" in the
     * Java literal, which is \" in the script.
     */
    private static final String LOGIN = "cc.cb('k','{\\\"access_token\\\":\\\"%s\\\",\\\"openid\\\":\\\"%s\\\"}')";
    private static final String FAILED = "cc.cb('k','{\\\"code\\\":-1,\\\"err\\\":\\\"Login %s\\\"}')";
    /**
     * shareResult values checked below: 0 for RESULT_OK, -1 for cancel and -2 for any other result
     * code, such as 5.
     */
    private static final String SHARED = "cc.cb('k','{\\\"shareResult\\\":%d}')";
    private Activity activity;

    @Before
    public void start() {
        // a_2.a is given null, g.LOGGED and p.lastExecuted are emptied and scripts is cleared;
        // setup() then runs onCreate, which rebuilds AppActivity's static sdks map.
        a_2.a((a_2) null);
        g.LOGGED.clear();
        p.lastExecuted = null;
        scripts.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private Intent started() {
        // Pops the next activity started for a result; it throws NullPointerException when none
        // was started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void result(Intent request, int code, Intent data) {
        shadowOf(activity).receiveResult(request, code, data);
        // Idling the main looper ensures that anything posted to it has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginIsAnsweredOnceThenFromTheStoredToken() {
        assertTrue(callSdk("FacebookSdk", "login", "{" + CB + "}"));
        Intent login = started();
        result(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "t1").putExtra("user_id", "u1"));
        // A second result for the same request adds no script.
        result(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "t2").putExtra("user_id", "u2"));
        assertEquals(Arrays.asList(String.format(LOGIN, "t1", "u1")), scripts);

        scripts.clear();
        // With a stored token, login starts no activity and answers straight away from that token.
        assertTrue(callSdk("FacebookSdk", "login", "{" + CB + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The second result replaced the stored token
        assertEquals(Arrays.asList(String.format(LOGIN, "t2", "u2")), scripts);
    }

    @Test
    public void failedLoginsAreAnsweredOnceAndBadInputNot() throws Exception {
        callSdk("FacebookSdk", "login", "{" + CB + "}");
        Intent login = started();
        result(login, Activity.RESULT_CANCELED, null);
        // These three results give only two scripts: the cancel and the later code-5 failure.
        result(login, Activity.RESULT_OK, new Intent());
        callSdk("FacebookSdk", "login", "{" + CB + "}");
        // A result code other than OK or CANCELED is reported with its number; 5 gives "Login
        // failed (Result code 5)".
        result(started(), 5, null);
        assertEquals(Arrays.asList(String.format(FAILED, "cancelled"), String.format(FAILED, "failed (Result code 5)")), scripts);
        scripts.clear();

        JSONObject noKey = new JSONObject("{\"callback\":\"cc.cb('%s','%s')\"}");
        // Without a cbkey, calling login directly throws JSONException, and callSdk catches that
        // throw and answers false.
        assertThrows(JSONException.class, () -> new FacebookSdk().login(noKey));
        assertFalse(callSdk("FacebookSdk", "login", noKey.toString()));

        // Per the message below, a token made with 1L counts as expired, so login starts the
        // sign-in activity again instead of answering; its action is compared with the first
        // login's.
        a_2.a(new a_2("t", "u", 1L));
        assertTrue(callSdk("FacebookSdk", "login", "{" + CB + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an expired token logs in again", login.getAction(), started().getAction());
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void typeTwoSharesThePicture() throws Exception {
        // Long.MAX_VALUE keeps this token valid for the share.
        a_2.a(new a_2("t", "u", Long.MAX_VALUE));
        File pic = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Type 2 shares the picture file at "pic", and the started intent carries photo_count 1.
        assertTrue(callSdk("FacebookSdk", "share", "{" + CB + ",\"type\":2,\"pic\":\"" + pic + "\"}"));
        Intent share = started();
        assertEquals(1, share.getIntExtra("photo_count", 0));
        result(share, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(String.format(SHARED, 0)), scripts);
    }

    @Test
    public void otherTypesShareTheLinkAndReportCancelAndError() {
        a_2.a(new a_2("t", "u", Long.MAX_VALUE));
        // Type 1, like a missing type below, shares the url as "link", with title and content
        // arriving as "title" and "quote".
        callSdk("FacebookSdk", "share", "{" + CB + ",\"type\":1,\"url\":\"https://h/a\",\"title\":\"T\",\"content\":\"C\"}");
        Intent share = started();
        assertEquals("https://h/a", share.getStringExtra("link"));
        assertEquals("T", share.getStringExtra("title"));
        assertEquals("C", share.getStringExtra("quote"));
        result(share, Activity.RESULT_CANCELED, null);
        callSdk("FacebookSdk", "share", "{" + CB + ",\"url\":\"https://h/b\"}");
        share = started();
        assertEquals("https://h/b", share.getStringExtra("link"));
        result(share, 5, null);
        assertEquals(Arrays.asList(String.format(SHARED, -1), String.format(SHARED, -2)), scripts);
    }

    @Test
    public void inviteSendsTheRequestToTheChosenFriends() {
        a_2.a(new a_2("t", "u", Long.MAX_VALUE));
        assertTrue(callSdk("FacebookSdk", "invite", "{" + CB + ",\"title\":\"T\",\"content\":\"C\"}"));
        // Picking friends sends no script yet; it starts a second activity addressed to the picked
        // ids, and only that activity's OK result gives shareResult 0.
        result(started(), Activity.RESULT_OK, new Intent().putExtra("request_recipients", new String[]{"f1", "f2"}));
        assertTrue(scripts.isEmpty());
        Intent request = started();
        assertEquals(Arrays.asList("f1", "f2"), request.getStringArrayListExtra("recipients"));
        result(request, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(String.format(SHARED, 0)), scripts);
    }

    @Test
    public void friendListAsksForFiveHundredAndAnswersNothing() {
        // getFriendList works with no stored token and sends no script. The test reads the
        // parameters of p.lastExecuted: limit "500" and fields "id,name,picture".
        assertTrue(callSdk("FacebookSdk", "getFriendList", "{" + CB + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("500", p.lastExecuted.parameters.getString("limit"));
        assertEquals("id,name,picture", p.lastExecuted.parameters.getString("fields"));
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void purchaseIsLoggedWithItsRevenue() {
        // af_purchase is logged as fb_mobile_purchase with af_revenue 9.5 as its value, and both
        // eventValues are also kept as string parameters.
        assertTrue(callSdk("FacebookSdk", "trackEvent", "{\"eventName\":\"af_purchase\",\"eventValues\":{\"af_revenue\":9.5,\"item\":\"sword\"}}"));
        g.Event e = g.LOGGED.get(0);
        assertEquals("fb_mobile_purchase", e.name);
        assertEquals(9.5, e.value, 0);
        assertEquals("9.5", e.parameters.getString("af_revenue"));
        assertEquals("sword", e.parameters.getString("item"));
    }

    @Test
    public void otherEventsPassAsTheyAreAndNamelessOnesAreDropped() {
        // A purchase without af_revenue gets value 0.0, other names pass unchanged with a null
        // value, and a call with no eventName logs nothing, so three calls give two entries.
        callSdk("FacebookSdk", "trackEvent", "{\"eventName\":\"af_purchase\",\"eventValues\":{}}");
        callSdk("FacebookSdk", "trackEvent", "{\"eventName\":\"af_level\",\"eventValues\":{\"lv\":3}}");
        callSdk("FacebookSdk", "trackEvent", "{\"eventValues\":{\"lv\":4}}");
        assertEquals(2, g.LOGGED.size());
        assertEquals(0.0, g.LOGGED.get(0).value, 0);
        assertEquals("af_level", g.LOGGED.get(1).name);
        assertNull(g.LOGGED.get(1).value);
        // Numbers become string parameters; for example, lv 3 is read back as "3".
        assertEquals("3", g.LOGGED.get(1).parameters.getString("lv"));
    }
}
