/*
 * Robolectric tests of AppActivity.callSdk. A Google login call is followed through the sign-in
 * Activity result to the script handed to the engine bridge, and unknown wrapper or method names
 * must answer false. Before each test the recorded scripts and the stored Google account are
 * cleared, and a fresh activity is built.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.n;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    @Before
    public void start() {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        n.store(null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void aCallReachesTheWrapperAndItsAnswerReachesTheEngine() {
        assertTrue(AppActivity.callSdk("GoogleSdk", "login", "{\"cbkey\":\"k1\",\"callback\":\"cc.onLogin('%s','%s')\"}"));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("id", "u1").putExtra("id_token", "t1");
        shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected: cbkey k1 fills the first %s, and the second gets JSON with access_token from
        // the id_token extra t1 and openid from the id extra u1, its quotes backslash-escaped for
        // JavaScript.
        assertEquals("[cc.onLogin('k1','{\\\"access_token\\\":\\\"t1\\\",\\\"openid\\\":\\\"u1\\\"}')]", Cocos2dxJavascriptJavaBridge.scripts.toString());
    }

    @Test
    public void anUnknownWrapperOrMethodAnswersFalse() {
        assertFalse(AppActivity.callSdk("NoSdk", "login", "{}"));
        assertFalse(AppActivity.callSdk("GoogleSdk", "noMethod", "{}"));
    }
}
