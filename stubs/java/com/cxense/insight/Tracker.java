// Stand-in for the Cxense Insight SDK's Tracker: keeps the tracked events (with the name given,
// if any) and the active-time reports, in lists readable by tests. An active-time report carries
// the time since the named event was tracked.
package com.cxense.insight;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    /** Stand-in only: one tracked event. */
    public static final class TrackedEvent {
        public final String name;
        public final Event event;
        public final long trackedAtMs;

        TrackedEvent(String name, Event event, long trackedAtMs) {
            this.name = name;
            this.event = event;
            this.trackedAtMs = trackedAtMs;
        }
    }

    /** Stand-in only: one active-time report. */
    public static final class ActiveTime {
        public final String name;
        public final long activeMs;

        ActiveTime(String name, long activeMs) {
            this.name = name;
            this.activeMs = activeMs;
        }
    }

    private final String siteId;
    private final List<TrackedEvent> events = new ArrayList<>();
    private final List<ActiveTime> activeTimes = new ArrayList<>();

    Tracker(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }

    public synchronized void trackEvent(Event event) {
        trackEvent(null, event);
    }

    public synchronized void trackEvent(String name, Event event) {
        if (event == null) {
            throw new IllegalArgumentException("event cannot be null");
        }
        events.add(new TrackedEvent(name, event, SystemClock.elapsedRealtime()));
    }

    /** Reports the time since the last event tracked under this name; unknown names report nothing. */
    public synchronized void trackActiveTime(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            TrackedEvent e = events.get(i);
            if (name != null && name.equals(e.name)) {
                activeTimes.add(new ActiveTime(name, SystemClock.elapsedRealtime() - e.trackedAtMs));
                return;
            }
        }
    }

    /** Stand-in only: events tracked so far, oldest first. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** Stand-in only: active-time reports so far, oldest first. */
    public synchronized List<ActiveTime> getActiveTimes() {
        return Collections.unmodifiableList(new ArrayList<>(activeTimes));
    }
}
