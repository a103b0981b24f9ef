/*
 * Holds the settings for animating one view to a target alpha, with a start delay, a starting
 * offset in dp and a duration.
 */
package com.homework.fastad.common.template

import android.view.View

data class NotificationBackLayerAnimation(
    val view: View,
    val targetAlpha: Float,
    val startDelayMs: Long,
    val startOffsetDp: Float,
    val durationMs: Long
)
