// Stand-in for Firebase's FirebaseApp: holds the application context that the other Firebase
// stand-ins need. initializeApp(Context) sets it; when nothing has, the running Application is
// taken from the framework on first use, as the real SDK's init provider would have done.
package com.google.firebase;

import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Returns the default app, making it from this context if there is none yet. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    /** Follows the running Application, so a new one (a fresh install under the test host) gets its own. */
    public static synchronized FirebaseApp getInstance() {
        Application application = currentApplication();
        if (application != null && (instance == null || instance.applicationContext != application)) {
            instance = new FirebaseApp(application);
        }
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
