/*
 * Holds the app's settings from the manifest meta-data together with the channel id. Fields are
 * unset (0 or null) until their setters run, and nothing here checks them.
 */
package com.lorvetor.sdk.bridge;

/**
 * SDK基本配置: the manifest's xiwan_* meta-data and the channel id.
 */
public class SDKConfig {
    /**
     * A long, so large numeric app ids keep their full value.
     */
    private long appId;
    private String appKey;
    /**
     * Stored as an int, unlike the string orientation flag that splash plugins use.
     */
    private int orientation;
    private String extra;
    private String channelId;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
