/*
 * Builds a device identifier from the platform's ANDROID_ID setting by hashing it with MD5.
 */
package com.cydadex.radios.lared.util;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(id.getBytes(), 0, id.length());
            // Signum 1 keeps the digest positive, and %032X pads with leading zeros so the result
            // is always 32 uppercase hex digits.
            id = String.format("%032X", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the raw id is cut to its first 32 characters.
            id = id.substring(0, 32);
        }
        return id;
    }
}
