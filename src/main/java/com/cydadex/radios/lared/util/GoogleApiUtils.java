package com.cydadex.radios.lared.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

    /**
     * Opens this app's Play Store listing. Without a store app to take the market link, the
     * listing opens on the Play Store web page instead.
     */
    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(storeIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(storeIntent(context,
                    "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent storeIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an activity the listing needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
