package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos engine's JavaScript bridge; the engine is not rebuilt here. It logs and
 * keeps each script that Java hands to the game's JavaScript.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        scripts.add(value);
        return 0;
    }
}
