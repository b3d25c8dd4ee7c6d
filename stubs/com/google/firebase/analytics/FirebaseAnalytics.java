// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics SDK), which
// Maven Central does not serve. Events are kept in memory instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Analytics stand-in: one instance per application, recording every logged event in memory.
 */
public class FirebaseAnalytics {

    private static final Map<Context, FirebaseAnalytics> instances =
            new WeakHashMap<Context, FirebaseAnalytics>();

    private final List<Event> events = new ArrayList<Event>();

    private FirebaseAnalytics() {
    }

    /**
     * Returns the instance of the context's application, so every activity of one app run shares
     * it and a new app run starts with no events.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseAnalytics instance = instances.get(key);
        if (instance == null) {
            instance = new FirebaseAnalytics();
            instances.put(key, instance);
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Keeps a copy in memory; the real SDK sends events on and offers no way to read them
        // back.
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /**
     * Returns a copy of the events logged so far, oldest first.
     */
    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<Event>(events);
    }

    /**
     * One logged event: its name and a copy of its parameters.
     */
    public static class Event {

        private final String name;
        private final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }
    }
}
