package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.impl.FacebookSdk;
import com.renvonia.sdk.impl.GoogleSdk;
import com.renvonia.sdk.impl.ShareitSdk;
import com.renvonia.sdk.util.SdkConstants;
import com.renvonia.sdk.util.SdkUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's launcher activity. It starts the SDK wrappers, forwards activity results to them and
 * lets the game's JavaScript call them through callSdk.
 */
public class AppActivity extends Activity {
    /**
     * The wrappers by their class name, as the game's JavaScript names them.
     */
    private static final Map<String, SDKClass> sdks = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdks.clear();
        sdks.put("FacebookSdk", new FacebookSdk());
        sdks.put("GoogleSdk", new GoogleSdk());
        sdks.put("ShareitSdk", new ShareitSdk());
        for (SDKClass sdk : sdks.values()) {
            sdk.init(this);
        }
        SdkUtils.setJsHandler(new JsHandler(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (SDKClass sdk : sdks.values()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the game's JavaScript through the engine, e.g. callSdk("FacebookSdk", "login",
     * "{...}"). Runs the wrapper's boolean method(JSONObject) and returns its answer; false for an
     * unknown wrapper or method, or when the call throws.
     */
    public static boolean callSdk(String sdkName, String methodName, String jsonParams) {
        SDKClass sdk = sdks.get(sdkName);
        if (sdk == null) {
            Log.w(SdkConstants.TAG, "callSdk: unknown sdk " + sdkName);
            return false;
        }
        try {
            Method method = sdk.getClass().getMethod(methodName, JSONObject.class);
            return (Boolean) method.invoke(sdk, new JSONObject(jsonParams));
        } catch (Exception e) {
            Log.w(SdkConstants.TAG, "callSdk " + sdkName + "." + methodName + " failed", e);
            return false;
        }
    }
}
