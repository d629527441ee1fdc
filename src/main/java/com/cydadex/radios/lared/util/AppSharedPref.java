/*
 * Reads and writes one boolean setting, whether to fail when the connection is lost, in a private
 * shared preferences file.
 */
package com.cydadex.radios.lared.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPref {

    private static final String FAIL_ON_LOST_CONNECTION = "failOnLostConnection";

    private SharedPreferences mSharedPreferences;

    public AppSharedPref(final Context context) {
        mSharedPreferences = context.getSharedPreferences("UNA", Context.MODE_PRIVATE);
    }

    public boolean isFailOnLostConnection() {
        // Defaults to false when the setting was never stored.
        return mSharedPreferences.getBoolean(FAIL_ON_LOST_CONNECTION, false);
    }

    public void setFailOnLostConnection(boolean failOnLostConnection) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(FAIL_ON_LOST_CONNECTION, failOnLostConnection);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }
}
