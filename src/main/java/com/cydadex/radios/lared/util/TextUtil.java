/*
 * Helpers for Base64-encoding text and pulling values out of deep-link paths by splitting the path
 * on slashes and taking a segment counted from the end.
 */
package com.cydadex.radios.lared.util;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextUtil {

    private static final String EMAIL_PARAM = "email";
    private static final String TOKEN_PARAM = "token";

    public static String convertToBase64(String token) {
        // The DEFAULT flag adds line breaks to longer output and ends it with a newline.
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static String getUserFromDeepLlink(Uri uri) {
        return getStringFromLastBar(uri);
    }

    public static String getTokenFromDeepLlink(Uri data) {
        String path = data.getPath();
        // Example: "/a/b/c" splits to "", "a", "b", "c", so the token is "b". Trailing empty
        // strings are dropped, so "/a/b/c/" gives the same.
        String parts[] = path.split("/");

        int elementsPath = parts.length;

        return parts[elementsPath - 2];
    }

    public static String getNoteIdFromDeepLink(Uri data) {
        return getStringFromLastBar(data);
    }

    public static String getStringFromLastBar(Uri data) {
        String path = data.getPath();
        String parts[] = path.split("/");

        int elementsPath = parts.length;

        // With the same example the last segment is "c".
        return parts[elementsPath-1];
    }

}
