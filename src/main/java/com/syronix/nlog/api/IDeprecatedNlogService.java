package com.syronix.nlog.api;

import com.dradenor.router.IServiceProvider;

/**
 * Older logging contract kept beside the newer one.
 */
public interface IDeprecatedNlogService extends IServiceProvider {
    /**
     * 输出日志
     *
     * @param msg 日志消息
     * @param levelCode 日志级别
     */
    void logMessage(String subModule, String msg, int levelCode);

    /**
     * 其它类型日志
     */
    void logEvent(String eventId, int levelCode, String... params);
}
