/*
 * Names the two notification card layouts, single-line and multi-line.
 */
package com.homework.fastad.common.template;

enum NotificationStyle {
    /**
     * 通知栏模板样式1——单行模板样式
     */
    SINGLE,
    /**
     * 通知栏模板样式2——多行模板样式
     */
    MULTI
}
