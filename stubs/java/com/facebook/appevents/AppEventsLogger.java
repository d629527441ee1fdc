// Stand-in for the Facebook SDK's AppEventsLogger: keeps the app events logged (here the app
// activation) in a list readable by tests.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";

    private static final List<String> EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application);
        }
        synchronized (EVENTS) {
            EVENTS.add(EVENT_NAME_ACTIVATED_APP);
        }
    }

    /** Stand-in only: names of the events logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(EVENTS));
        }
    }
}
