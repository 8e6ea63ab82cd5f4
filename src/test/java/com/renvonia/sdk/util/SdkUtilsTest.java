/*
 * Exercises SdkUtils under Robolectric: copying an image as PNG, turning JSON into maps, lists and
 * bundles, logging the APK paths scanned for classes, checking permissions, and running JavaScript
 * callbacks. Callback output is read from Cocos2dxJavascriptJavaBridge.scripts, a static list that
 * every script run is appended to, so it is emptied before each test together with setting up a
 * fresh AppActivity.
 */
package com.renvonia.sdk.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static and shared by every test in the run, which is why start() empties it.
     */
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;

    @Before
    public void start() {
        scripts.clear();
        // Each test starts with an AppActivity taken through create, start and resume.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void saveImageWritesAPngCopyUnderTheAppFolder() throws Exception {
        // The source name has two dots, and the copy is still named with only the last extension,
        // "copy.jpg".
        File src = new File(app.getCacheDir(), "shot.v2.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 7 by 5 bitmap written as JPEG at quality 90, so the copy can be checked for both
            // its format and its size.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "samplesdk");
        // The folder does not exist yet, so saveImage has to create it.
        assertFalse(dir.exists());

        File copy = SdkUtils.saveImage(src.getPath(), "copy");
        assertEquals(new File(dir, "copy.jpg"), copy);
        // The fixed eight-byte PNG file signature; the copy starts with it even though its name
        // ends in .jpg.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        assertArrayEquals(png, Arrays.copyOf(Files.readAllBytes(copy.toPath()), 8));
        // Decoding the copy gives back the source's 7 by 5 size.
        Bitmap back = BitmapFactory.decodeFile(copy.getPath());
        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());
        // Without a dot in the source name, the copy gets no extension at all.
        File noDot = new File(app.getCacheDir(), "shot");
        assertTrue(src.renameTo(noDot));
        assertEquals(new File(dir, "copy"), SdkUtils.saveImage(noDot.getPath(), "copy"));
        // src was renamed away above, so the source is missing and saveImage returns null.
        assertNull(SdkUtils.saveImage(src.getPath(), "gone"));
    }

    @Test
    public void jsonConvertsNestedDataKeepingNullsAndSkippingHoles() throws Exception {
        // A JSON null stays as a key mapped to Java null, objects become maps and arrays become
        // lists at any depth, so "a" becomes [1, [2], {k=null}].
        Map<String, Object> m = SdkUtils.jsonToMap(new JSONObject(
                "{\"n\":null,\"s\":\"x\",\"o\":{\"k\":null},\"a\":[1,[2],{\"k\":null}]}"));
        assertEquals(4, m.size());
        assertTrue(m.containsKey("n"));
        assertNull(m.get("n"));
        assertEquals("x", m.get("s"));
        assertEquals(singletonMap("k", null), m.get("o"));
        assertEquals(asList(1, asList(2), singletonMap("k", null)), m.get("a"));
        // put(2, ..) leaves Java nulls at 0 and 1 that get() cannot read
        assertEquals(asList("x"), SdkUtils.jsonArrayToList(new JSONArray().put(2, "x")));
    }

    @Test
    public void jsonToBundleGivesTextValues() throws Exception {
        // Every value comes back as a string: the number 5 as "5" and the nested object as its
        // JSON text.
        Bundle b = SdkUtils.jsonToBundle(new JSONObject("{\"n\":5,\"o\":{\"a\":1},\"s\":\"x\"}"));
        assertEquals(3, b.size());
        assertEquals("5", b.getString("n"));
        assertEquals("{\"a\":1}", b.getString("o"));
        assertEquals("x", b.getString("s"));
        // A null JSONObject gives a null Bundle rather than an empty one.
        assertNull(SdkUtils.jsonToBundle(null));
    }

    @Test
    public void findDexClassesOpensTheBaseApkBeforeTheSplits() {
        // One made-up split path, so that two APK paths are tried: the base one and "split.apk".
        app.getApplicationInfo().splitSourceDirs = new String[]{"split.apk"};
        // Neither path yields a class, so the result is an empty list.
        assertEquals(asList(), SdkUtils.findDexClasses(app, ".*"));
        List<String> opened = new ArrayList<>();
        // The messages logged under the "Utils" tag show which paths were opened and in what
        // order.
        ShadowLog.getLogsForTag("Utils").forEach(log -> opened.add(log.msg));
        assertEquals(asList("apkPath: " + app.getPackageCodePath(), "apkPath: split.apk"), opened);
    }

    @Test
    public void hasPermissionsNeedsEveryOne() {
        // No permissions asked for counts as granted; one missing permission out of two gives
        // false.
        String cam = "android.permission.CAMERA", mic = "android.permission.RECORD_AUDIO";
        shadowOf(app).grantPermissions(cam);
        assertTrue(has());
        assertFalse(has(cam, mic));
        shadowOf(app).grantPermissions(mic);
        assertTrue(has(cam, mic));
    }

    // Both forms must agree
    private boolean has(String... p) {
        // Each check goes through both the varargs form and the List form, and the two results
        // must be equal.
        boolean r = SdkUtils.hasPermissions(app, p);
        assertEquals(r, SdkUtils.hasPermissions(app, asList(p)));
        return r;
    }

    @Test
    public void callbacksEscapeTheResultSkipNullKeysAndWaitForTheirDelay() {
        // A null key and a null format both run nothing; the format takes the key for its first %s
        // and the result for its second.
        SdkUtils.callJsCallback("cb('%s','%s')", null, "r");
        SdkUtils.callJsCallback(null, "k", "r");
        // buildShareResult(-2) gives {"shareResult":-2}, to be run 500 ms after posting.
        SdkUtils.callJsCallbackDelayed("cb('%s','%s')", "k", SdkUtils.buildShareResult(-2), 500);
        // Running the work that is already due, then moving the clock 499 ms, still leaves the
        // callback unrun.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertTrue(scripts.isEmpty());
        // The last millisecond reaches the 500 ms delay and the script runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        // Every double quote in the result gains a backslash, so it can sit inside the quoted
        // JavaScript string.
        assertEquals(asList("cb('k','{\\\"shareResult\\\":-2}')"), scripts);
        // The result {"s":"a\"b"} holds a backslash; the backslash is doubled and each quote
        // escaped, giving a\\\"b in the script.
        SdkUtils.callJsCallback("cb('%s','%s')", "k", "{\"s\":\"a\\\"b\"}");
        assertEquals("cb('k','{\\\"s\\\":\\\"a\\\\\\\"b\\\"}')", scripts.get(1));
    }
}
