package com.baidu.homework.common.net.model.v1.common;

import java.util.Map;

/**
 * A request of the app's API: the path on the host of service __pid, the method (0 GET, 1 POST),
 * the class the reply's data is read into, and the parameters sent.
 */
public abstract class InputBase {

    public Class<?> __aClass;
    public String __url;
    /**
     * Only 0 (GET) and 1 (POST) are given a meaning here.
     */
    public int __method;
    public String __pid;

    /**
     * The parameters sent with this request, by name.
     */
    public abstract Map<String, Object> getParams();
}
