/*
 * Sends database operation costs to EventTracker as DATABASE events, and every method does nothing
 * while tracking is disabled. Otherwise a method passes the operation name under type, the table
 * under tb and the cost under d. Where the method takes them, it also passes a record count under
 * size, the SQL under q and the success flag under suc. These go as alternating key and value
 * strings after the event name.
 */
package com.baidu.android.db.core;

import tracking.EventTracker;

public class PerformanceLogger {

    /**
     * Holds no state; DatabaseManager.init creates a new instance on each call.
     */
    public PerformanceLogger() {
    }

    /**
     * Unlike the insert and update methods, it carries the SQL under q and sends no success flag.
     */
    public void logDelete(String tableName, long cost, String sql, int recordsCount) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "delete",
                "tb", tableName,
                "d", String.valueOf(cost),
                "size", String.valueOf(recordsCount),
                "q", sql);
    }

    public void logInsert(String tableName, long cost, int recordsCount, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "insert",
                "tb", tableName,
                "d", String.valueOf(cost),
                "size", String.valueOf(recordsCount),
                "suc", String.valueOf(isSuccess));
    }

    /**
     * Uses the same keys as logDelete with type query; recordsCount goes under size as a decimal
     * string.
     */
    public void logQuery(String tableName, long cost, String sql, int recordsCount) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "query",
                "tb", tableName,
                "d", String.valueOf(cost),
                "size", String.valueOf(recordsCount),
                "q", sql);
    }

    public void logUpdate(String tableName, long cost, int recordsCount, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "update",
                "tb", tableName,
                "d", String.valueOf(cost),
                "size", String.valueOf(recordsCount),
                "suc", String.valueOf(isSuccess));
    }

    /**
     * The methods ending in Single send no size key, only the table, cost and success flag.
     */
    public void logInsertSingle(String tableName, long cost, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "insertSingle",
                "tb", tableName,
                "d", String.valueOf(cost),
                "suc", String.valueOf(isSuccess));
    }

    public void logDeleteSingle(String tableName, long cost, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "deleteSingle",
                "tb", tableName,
                "d", String.valueOf(cost),
                "suc", String.valueOf(isSuccess));
    }

    public void logInsertAndGetSingle(String tableName, long cost, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "insertAndGetSingle",
                "tb", tableName,
                "d", String.valueOf(cost),
                "suc", String.valueOf(isSuccess));
    }

    public void logReplaceSingle(String tableName, long cost, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "replaceSingle",
                "tb", tableName,
                "d", String.valueOf(cost),
                "suc", String.valueOf(isSuccess));
    }

    public void logUpdateSingle(String tableName, long cost, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "updateSingle",
                "tb", tableName,
                "d", String.valueOf(cost),
                "suc", String.valueOf(isSuccess));
    }

    /**
     * Sends only type, table and cost, because it takes no count, SQL or success flag.
     */
    public void logDeleteAll(String tableName, long cost) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "deleteAll",
                "tb", tableName,
                "d", String.valueOf(cost));
    }

    /**
     * Takes its count as size and otherwise matches logInsert, with type replace.
     */
    public void logReplace(String tableName, long cost, int size, boolean isSuccess) {
        if (!EventTracker.isEnabled()) {
            return;
        }

        EventTracker.track("DATABASE", "type", "replace",
                "tb", tableName,
                "d", String.valueOf(cost),
                "size", String.valueOf(size),
                "suc", String.valueOf(isSuccess));
    }
}
