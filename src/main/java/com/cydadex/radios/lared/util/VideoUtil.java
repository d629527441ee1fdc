/*
 * Extracts a YouTube video id from a URL and builds a thumbnail image URL from it.
 */
package com.cydadex.radios.lared.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtil {

    public static String getYouTubeId (String youTubeUrl) {
        // The lookbehind matches the text after one of the four markers, up to a #, & or ?.
        // Example: "youtube.com/watch?v=abc123&t=5" yields "abc123".
        String pattern = "(?<=watch\\?v=|/videos/|/embed/|youtu.be/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        if(matcher.find()){
            return matcher.group();
        } else {
            return null;
        }
    }

    public static String getYouTubeThumbUrl(String youTubeUrl, boolean high) {
        // high selects the larger hqdefault image, otherwise the default-size one.
        return "http://img.youtube.com/vi/" + getYouTubeId(youTubeUrl) + "/" + (high ? "hqdefault" : "default") + ".jpg";
    }
}
