// Stand-in for Google Cast's CastStateListener: told each time the CastState changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
