/*
 * Robolectric tests of GoogleSdk login through AppActivity.callSdk. A result for the login's own
 * request is answered once through the callback template, a kept account answers the next login
 * without a new sign-in, and failures report a status number. Each test clears the collected
 * scripts and calls n.store(null) before a fresh AppActivity is built.
 */
package com.renvonia.sdk.impl;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.n;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSdkTest {
    private static final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
    private AppActivity activity;

    @Before
    public void start() {
        scripts.clear();
        n.store(null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // The sign-in activity the login started, or null.
    private IntentForResult login(String key) {
        // callSdk answers true once the call is accepted; any answer arrives afterwards as a
        // script.
        assertTrue(AppActivity.callSdk("GoogleSdk", "login", "{\"cbkey\":\"" + key + "\",\"callback\":\"cb('%s','%s')\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String failed(String key, int status) {
        // For example, key k1 with status 12501 gives cb('k1','{\"code\":-1,\"err\":\"Login failed
        // (12501)\"}').
        return "cb('" + key + "','{\\\"code\\\":-1,\\\"err\\\":\\\"Login failed (" + status + ")\\\"}')";
    }

    @Test
    public void theNextLoginIsAnsweredFromTheStoredAccount() {
        // The id and id_token from this result are kept, so k2's login starts no activity and
        // answers with t1 as access_token and u1 as openid.
        answer(login("k1"), RESULT_OK, new Intent().putExtra("id", "u1").putExtra("id_token", "t1"));
        scripts.clear();
        assertNull(login("k2"));
        assertEquals(List.of("cb('k2','{\\\"access_token\\\":\\\"t1\\\",\\\"openid\\\":\\\"u1\\\"}')"), scripts);
    }

    @Test
    public void aFailedSignInAnswersItsStatus() {
        answer(login("k1"), RESULT_CANCELED, new Intent().putExtra("status_code", 12501));
        answer(login("k2"), RESULT_CANCELED, new Intent().putExtra("status_code", 6));
        answer(login("k3"), RESULT_OK, new Intent()); // success status but no account
        // A null data Intent reports status 8; the k3 case above reports 0.
        answer(login("k4"), RESULT_CANCELED, null);
        // Where given, status_code becomes the reported status; 12501 and 6 pass through
        // unchanged.
        assertEquals(List.of(failed("k1", 12501), failed("k2", 6), failed("k3", 0), failed("k4", 8)), scripts);
    }

    @Test
    public void anotherRequestOrAnExpiredAccountIsNotAnswered() {
        IntentForResult started = login("k1");
        Intent other = new Intent("other");
        // A result for a different request code is ignored even though it carries an account.
        activity.startActivityForResult(other, started.requestCode + 1);
        answer(shadowOf(activity).getNextStartedActivityForResult(), RESULT_OK, new Intent().putExtra("id", "u1"));
        // This result does answer the login's own request, but no script is sent for it.
        answer(started, RESULT_OK, new Intent().putExtra("id", "u1").putExtra("expires", 1L));
        // The expired account is stored, so the next login must sign in again.
        assertNotNull(login("k2"));
        assertTrue(scripts.isEmpty());
    }
}
