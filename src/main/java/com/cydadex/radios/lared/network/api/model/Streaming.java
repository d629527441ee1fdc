package com.cydadex.radios.lared.network.api.model;

import java.io.Serializable;

/**
 * Live stream configuration. Serializable because it travels as an Intent extra to the streaming
 * service.
 */
public class Streaming implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Stream type, e.g. "edge"; for other types it is also the key of the stream URL. */
    private String type;
    private String url;
    private String preRollLiveUrl;
    private String phoneNumber;
    private String messageText;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreRollLiveUrl() {
        return preRollLiveUrl;
    }

    public void setPreRollLiveUrl(String preRollLiveUrl) {
        this.preRollLiveUrl = preRollLiveUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }
}
