package com.cydadex.radios.lared.cast;

/**
 * What is sent to a Cast receiver: title, thumbnail, stream URL and whether it is a live stream.
 * Kept in Java so Kotlin callers see plain getters and setters.
 */
public class CastMedia {
    private String title;
    private String thumb;
    private String url;
    private boolean live;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
