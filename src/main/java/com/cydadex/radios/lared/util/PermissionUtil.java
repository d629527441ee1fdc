/*
 * Holds the permission groups and request codes the app uses for location, audio recording and
 * phone state, plus helpers that check the current grant state and read the results array returned
 * from a permission request.
 */
package com.cydadex.radios.lared.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    public static final int PERMISSIONS_REQUEST_LOCATIONS_RECORD_AUDIO = 10;
    public static final int PERMISSIONS_REQUEST_LOCATIONS = 20;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 30;

    public static String[] ACCESS_LOCATION_AND_RECORD = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};

    public static String[] ACCESS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String ACCESS_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Built from the two location permissions plus phone state, in that order.
     */
    public static String[] MAIN_ACTIVITY_PERMISSIONS = {ACCESS_LOCATION[0], ACCESS_LOCATION[1], ACCESS_PHONE_STATE};

    public static String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};

    /**
     * True only when both fine and coarse location are denied; either one granted makes it false.
     */
    public static boolean hasLocationPermissionNotGranted(Context context) {
        // Check whether the permission is already granted or not.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasRecordAudioPermissionNotGranted(Context context) {
        // Check whether the permission is already granted or not.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Expects results in ACCESS_LOCATION order, fine at index 0 and coarse at index 1, and needs
     * both granted. An empty array gives false.
     */
    public static boolean grantLocationPermission(int[] grantResults) {
        // Verify the resultant permission array is not empty
        return grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the first result is checked, matching the single entry in RECORD_AUDIO.
     */
    public static boolean grantRecordAudioPermission(int[] grantResults) {
        // Verify the resultant permission array is not empty
        return grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
