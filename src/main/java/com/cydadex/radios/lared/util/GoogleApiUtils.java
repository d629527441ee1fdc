package com.cydadex.radios.lared.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiUtils {

    private static final String TAG = "GoogleApiUtils";

    /**
     * True only when Play Services is present and usable. Any other status logs its description
     * and returns false.
     */
    public static boolean isEnabled(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(context);
        Log.i(TAG, "onCreate: Status= " + apiAvailability.getErrorString(status));

        return status == ConnectionResult.SUCCESS;
    }
}
