/*
 * Formats weather values for display: temperatures are rounded to whole degrees with a degree
 * sign, and an icon code is mapped to a drawable named with a weather_ prefix.
 */
package com.cydadex.radios.lared.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class WeatherUtil {

    private static final String TAG = "WeatherUtil";

    public static String formatTemp(String temp) {
        if (temp != null) {
            DecimalFormat df = new DecimalFormat("#");
            // HALF_DOWN rounds ties down: "21.5" gives "21" and "21.6" gives "22". Text that is
            // not a number makes parseDouble throw.
            df.setRoundingMode(RoundingMode.HALF_DOWN);
            return String.format("%s\u00ba", df.format(Double.parseDouble(temp)));
        } else {
            return null;
        }
    }

    public static Drawable getDrawable(Context context, String imageId) {

        if (context != null && imageId != null) {
            try {
                // getIdentifier returns 0 when no drawable has that name, which leads to null
                // below.
                int imgId = context.getResources().getIdentifier("weather_" + imageId, "drawable", context.getPackageName());
                if (imgId != 0) {
                    return ContextCompat.getDrawable(context, imgId);
                }
            } catch (Exception e) {}
        }

        return null;
    }
}
