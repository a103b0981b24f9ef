/*
 * Service contract that says whether reporting is enabled and supplies the log configuration and
 * the logging delegate.
 */
package com.syronix.rlog.logger;

import com.dradenor.router.IServiceProvider;

public interface IRLogInit extends IServiceProvider {

    /**
     * 上报环境是否可用
     */
    boolean isLogEnabled();

    /**
     * 日志环境配置
     */
    LogConfig getLogConfig();

    /**
     * 日志代理
     */
    IRLogDelegate getDelegate();
}
