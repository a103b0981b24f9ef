package com.lantatec.yzune.wakeupschedule.net.stream;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose reply comes as a stream of parts (server-sent events): its URL is toString(), the
 * headers are sent with it, and each part is read as {@code __streamClass}.
 */
public abstract class StreamInput extends InputBase {
    /**
     * Set by the caller before the request is sent.
     */
    public Class<?> __streamClass;
    /** Whether the client may close the stream before the server ends it. */
    public boolean clientClose;
    /**
     * The headers are sent in insertion order. Adding a key again replaces its value and keeps its
     * place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
