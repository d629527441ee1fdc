package com.cydadex.radios.lared.network.api.model;

/**
 * Audio of a content item; Gson fills url from the "streaming" object.
 */
public class Audio {

    private String url;

    public String getUrl() {
        return url;
    }
}
