package com.renvonia.sdk.impl;

import com.facebook.p;
import com.facebook.s;

import org.json.JSONArray;

/**
 * Response handler for getFriendList; it keeps the FacebookSdk instance but reads nothing from the
 * response.
 */
public class FriendListCallback implements p.b {
    final FacebookSdk outer;

    FriendListCallback(FacebookSdk sdk) {
        this.outer = sdk;
    }

    @Override
    public void a(JSONArray array, s response) {
        // The friend list response is not used
    }
}
