package com.syronix.nlog.api;

import com.dradenor.nlog.core.Constants;
import com.dradenor.router.IServiceProvider;

/**
 * Contract for user action and event logging; params come in key-value pairs.
 */
public interface INlogService extends IServiceProvider {
    /**
     * 用户行为日志
     * [eventId] 事件ID
     * [params] 键值对形式 可空
     */
    void logAction(String eventId, String... params);

    /**
     * 记录 action 类型的日志，并指定级别
     *
     * @param eventId 事件ID
     * @param levelCode 日志级别
     * @param params 参数，键值对形式 可空
     */
    void logEvent(String eventId, int levelCode, String... params);

    /**
     * 记录 action 类型的日志，并指定 actionType
     *
     * @param eventId 事件ID
     * @param actionType 日志类型
     */
    void logActionType(String eventId, Constants.ActionType actionType);

    /**
     * 用户行为日志，并指定 actionType
     * [eventId] 事件ID
     * [params] 键值对形式 可空
     */
    void logActionWithParams(String eventId, Constants.ActionType at, String... params);

}
