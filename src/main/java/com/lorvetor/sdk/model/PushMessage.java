package com.lorvetor.sdk.model;

import java.io.Serializable;

/**
 * 推送消息 (cmd 1001): msgType "1" notice, "2" app push, "3" update.
 */
public class PushMessage implements Serializable {
    public String msgType;
    public String msgId;
    public long time;
    /** 2 shows every time; other values once. */
    public int showType;
    public String title;
    public String content;
    /** 1 forces the update: the dialog cannot be left except by quitting. */
    public int needForceDown;
    public String name;
    public long fileSize;
    public String fileHash;
    public String versionCode;
    public String versionName;
    public String packageName;
    public String downloadUrl;
    public String icon;
    public int actType;
}
