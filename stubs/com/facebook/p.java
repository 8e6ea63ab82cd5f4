/*
 * j() skips the network and passes an empty array, unlike a real Graph request.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

/** Stand-in for Facebook's graph request. */
public final class p {
    /** Last request j() ran. */
    public static volatile p lastExecuted;

    public final a_2 token;
    public final Bundle parameters = new Bundle();
    private final b callback;

    public interface b {
        void a(JSONArray array, s response);
    }

    private p(a_2 token, b callback) {
        this.token = token;
        this.callback = callback;
    }

    public static p a(a_2 token, b callback) {
        return new p(token, callback);
    }

    public void a(Bundle params) {
        parameters.clear();
        parameters.putAll(params);
    }

    public s j() {
        Log.d("FacebookStub", "graph request " + parameters);
        lastExecuted = this;
        s response = new s();
        callback.a(new JSONArray(), response);
        return response;
    }
}
