// Stand-in for the Cxense Insight SDK's entry point: initialised once with a context, it makes
// one Tracker per site id.
package com.cxense.insight;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class CxenseInsight {

    private static Context applicationContext;
    private static final Map<String, Tracker> TRACKERS = new HashMap<>();

    private CxenseInsight() {
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Tracker newTracker(String siteId) {
        if (applicationContext == null) {
            throw new IllegalStateException("CxenseInsight.init(Context) must be called first");
        }
        if (siteId == null || siteId.isEmpty()) {
            throw new IllegalArgumentException("siteId cannot be empty");
        }
        Tracker tracker = TRACKERS.get(siteId);
        if (tracker == null) {
            tracker = new Tracker(siteId);
            TRACKERS.put(siteId, tracker);
        }
        return tracker;
    }
}
