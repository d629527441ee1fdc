// Stand-in for Google Cast's CastContext: one per process, built from the app's OptionsProvider
// (manifest meta-data OPTIONS_PROVIDER_CLASS_NAME). It owns the SessionManager and reports the
// CastState, worked out from the current session and whether a stand-in device is available.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private boolean devicesAvailable;
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext, CastOptions castOptions) {
        this.castOptions = castOptions;
        this.sessionManager = new SessionManager(appContext, this);
    }

    /**
     * No main-thread check is made here, while the library requires this call to be made on the
     * main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext();
            OptionsProvider provider = loadOptionsProvider(appContext);
            sharedInstance = new CastContext(appContext, provider.getCastOptions(appContext));
        }
        return sharedInstance;
    }

    /** Stand-in only: forgets the process instance (tests). */
    public static synchronized void resetSharedInstance() {
        sharedInstance = null;
    }

    private static OptionsProvider loadOptionsProvider(Context appContext) {
        String className = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (className == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be"
                    + " provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** Stand-in only: a receiver device appears on, or leaves, the network. */
    public void setDevicesAvailable(boolean available) {
        devicesAvailable = available;
        updateCastState();
    }

    /** Volume keys change the receiver's volume while a cast session is connected. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        CastSession session = sessionManager.getCurrentCastSession();
        int keyCode = event.getKeyCode();
        if (session == null || !session.isConnected()
                || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The step is fixed at 0.05 for both keys, while the library takes it from
            // CastOptions, where it defaults to 0.05.
            double step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.05 : -0.05;
            session.setVolume(Math.max(0, Math.min(1, session.getVolume() + step)));
        }
        return true;
    }

    String getReceiverCategory() {
        return CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId());
    }

    void updateCastState() {
        Session session = sessionManager.getCurrentSession();
        int state;
        if (session != null && session.isConnected()) {
            state = CastState.CONNECTED;
        } else if (session != null && (session.isConnecting() || session.isResuming())) {
            state = CastState.CONNECTING;
        } else if (devicesAvailable) {
            state = CastState.NOT_CONNECTED;
        } else {
            state = CastState.NO_DEVICES_AVAILABLE;
        }
        if (state != castState) {
            castState = state;
            for (CastStateListener l : new ArrayList<>(castStateListeners)) {
                l.onCastStateChanged(state);
            }
        }
    }
}
