package com.hihonor.push.sdk;

/** Stand-in for the phone maker's push SDK: one data message as the push service delivers it. */
public class HonorPushDataMsg {
    private final String data;
    private final int type;
    private final int version;
    private final long msgId;

    public HonorPushDataMsg(String data, int type, int version, long msgId) {
        this.data = data;
        this.type = type;
        this.version = version;
        this.msgId = msgId;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public long getMsgId() {
        return msgId;
    }
}
