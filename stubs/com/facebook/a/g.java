/*
 * Events are only written to Logcat and kept in LOGGED, while the real app events logger batches
 * them and sends them to Facebook.
 */
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Facebook's app events logger. */
public final class g {
    /** Every logged event, oldest first. */
    public static final List<Event> LOGGED = Collections.synchronizedList(new ArrayList<Event>());

    public static final class Event {
        public final String name;
        public final Double value;
        public final Bundle parameters;

        Event(String name, Double value, Bundle parameters) {
            this.name = name;
            this.value = value;
            this.parameters = parameters;
        }
    }

    public static g a(Context context) {
        return new g();
    }

    public void a(String name, double value, Bundle parameters) {
        log(name, value, parameters);
    }

    public void a(String name, Bundle parameters) {
        log(name, null, parameters);
    }

    private static void log(String name, Double value, Bundle parameters) {
        Log.d("FacebookStub", "event " + name + " " + value + " " + parameters);
        LOGGED.add(new Event(name, value, parameters));
    }
}
