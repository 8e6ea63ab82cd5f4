package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and makes one call as the game's JavaScript
 * would: mvn -q test -Dtest=StartApp -Dsdk=GoogleSdk -Dmethod=login -Dparams='{...}'
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("AppActivity started");
        String sdk = System.getProperty("sdk");
        if (sdk == null) {
            return;
        }
        // Robolectric's clock starts near 0, inside the pay throttle's first 2 s that a device has long passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        boolean answer = AppActivity.callSdk(sdk, System.getProperty("method"), System.getProperty("params", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callSdk answered " + answer);
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent + " " + intent.getExtras());
        }
        System.out.println("the engine got " + Cocos2dxJavascriptJavaBridge.scripts);
    }
}
