/*
 * Static helpers for the SDK bridge. They send replies to JavaScript through one JsHandler,
 * convert org.json values into Java collections and Bundles, check permissions, copy an image to
 * external storage and list classes in the app's dex files. setJsHandler must be called first,
 * because until then evalJs only logs a warning and drops the script. callJsCallback is the reply
 * path the platform classes share: it fills a caller's JS template with the key and an escaped
 * JSON string.
 */
package com.renvonia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.JsHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    private static String tag = "Utils";

    /*
    Re-encodes the image at the given path as PNG into the app directory on external storage;
    null when the source can't be decoded or the copy can't be written
     */
    public static File saveImage(String pic, String filename) {
        File file = new File(pic);
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(pic, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        String name = file.getName();
        // Keeps the source extension with its dot, e.g. "photo.jpg" gives ".jpg", appended to the
        // caller's filename; a name with no dot adds nothing.
        String subName = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        SdkUtils.ensureExternalDir("/samplesdk/");
        // The file name keeps the source extension, but the content is always PNG. For example,
        // filename "share" with "a.jpg" writes PNG data to samplesdk/share.jpg.
        File targetFile = new File(Environment.getExternalStorageDirectory() + "/samplesdk/", filename + subName);
        // try-with-resources closes the stream even when the write fails, and any IOException
        // makes the method return null.
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return targetFile;
    }

    /**
     * Wraps one int as JSON, so 0 gives {"shareResult":0}. This is the shape both Facebook share
     * paths send.
     */
    public static String buildShareResult(int r) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("shareResult", r);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Pattern.matches must match the whole entry, so "com\\.renvonia\\.sdk\\.impl\\..*" lists
     * every class in that package across the base APK and any splits. A path that fails to open is
     * printed and skipped, so the list can be partial.
     */
    public static final List<String> findDexClasses(Context context, String pattern) {
        List<String> classesList = new ArrayList<>();
        String[] sourceDirArr = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sourceDirArr = context.getApplicationInfo().splitSourceDirs;
        }
        // splitSourceDirs is null when the app has no splits, so the base APK path is used
        // instead; otherwise the base APK is scanned first, then the splits.
        if (sourceDirArr == null || sourceDirArr.length == 0) {
            sourceDirArr = new String[]{context.getPackageCodePath()};
        } else {
            List<String> dirs = new ArrayList<>(Arrays.asList(sourceDirArr));
            dirs.add(0, context.getPackageCodePath());
            sourceDirArr = dirs.toArray(new String[0]);
        }

        if (sourceDirArr == null || sourceDirArr.length == 0) {
            Log.e(tag, "get app source dirs error");
            return classesList;
        }

        DexFile dex = null;
        for (String apkPath : sourceDirArr) {
            Log.d(tag, "apkPath: " + apkPath);
            try {
                dex = new DexFile(apkPath);
                Enumeration<String> entries = dex.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    if (Pattern.matches(pattern, entry)) {
                        classesList.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (dex != null) {
                    try {
                        dex.close();
                    } catch (IOException e) {
                    }

                }
            }
        }
        return classesList;
    }


    /**
     * Recurses into nested arrays and objects, turning them into Lists and Maps; other values,
     * including JSONObject.NULL, are kept as they are. An element whose get throws is skipped, so
     * the list can come out shorter than the array.
     */
    public static List jsonArrayToList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                Object v = array.get(i);
                if (v instanceof JSONArray) {
                    v = jsonArrayToList((JSONArray) v);
                } else if (v instanceof JSONObject) {
                    v = jsonToMap((JSONObject) v);
                }
                list.add(v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Map<String, Object> jsonToMap(JSONObject jo) {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysIt = jo.keys();
        while (keysIt.hasNext()) {
            String key = keysIt.next();
            // isNull is true for both a missing value and JSONObject.NULL, and either one becomes
            // a Java null entry. jsonArrayToList, by contrast, keeps JSONObject.NULL.
            if (jo.isNull(key)) {
                map.put(key, null);
                continue;
            }
            try {
                Object v = jo.get(key);
                if (v instanceof JSONArray) {
                    v = jsonArrayToList((JSONArray) v);
                } else if (v instanceof JSONObject) {
                    v = jsonToMap((JSONObject) v);
                }
                map.put(key, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static JsHandler jsHandler;

    public static void evalJs(String js) {
        Log.d(tag, "evalJs:" + js);
        if (jsHandler == null) {
            Log.w(tag, "evalJs: javascript handler not setup");
            return;
        }
        jsHandler.evalString(js);
    }

    /**
     * js is a format string whose first %s gets cbkey and second gets the escaped result. Literal
     * backslash-n pairs are removed, then backslashes and quotes escaped, so {"a":"\""} becomes
     * {\"a\":\"\\\"\"} and fits inside a double-quoted JS string. result must not be null.
     */
    public static void callJsCallback(final String js, final String cbkey, final String result) {
        // A null js or cbkey drops the reply without a call, which is how a request with no cbkey
        // ends up unanswered.
        if (js == null || cbkey == null) {
            return;
        }
        String cbData = result.replace("\\n", "").replace("\\", "\\\\").replace("\"", "\\\"");
        evalJs(String.format(js, cbkey, cbData));
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller needs a thread that has
     * one, such as the main thread, or the constructor throws. The callback runs on that thread
     * after ms milliseconds.
     */
    public static void callJsCallbackDelayed(final String js, final String cbkey, final String result, long ms) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callJsCallback(js, cbkey, result);
            }
        }, ms);
    }

    public static void setJsHandler(JsHandler handler) {
        jsHandler = handler;
    }

    /**
     * Returns false at the first permission that is not granted; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permissions.get(i)) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * getString stores each value as text, so 9.99 becomes "9.99", true becomes "true" and a
     * nested object becomes its JSON text. A null jo returns null, and trackEvent passes that
     * through as is.
     */
    public static Bundle jsonToBundle(JSONObject jo) throws JSONException {
        if (jo == null) return null;
        Bundle b = new Bundle();
        Iterator<String> iterator = jo.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jo.getString(key);
            b.putString(key, value);
        }
        return b;
    }

    // Creates the given directory under external storage if it does not exist yet
    public static void ensureExternalDir(String dirPath) {
        // dirPath is appended straight to the storage root, so it has to begin with a separator,
        // as "/samplesdk/" does. The result of mkdirs is not checked, so a failure here only shows
        // up later when a file is opened.
        File dir = new File(Environment.getExternalStorageDirectory() + dirPath);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Log.i(SdkConstants.TAG, "" + e);
        }
    }


}
