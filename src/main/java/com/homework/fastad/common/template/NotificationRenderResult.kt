/*
 * Bundles a rendered notification's root, click and entrance views with entrance delay, an
 * optional entrance duration where null means none given, and any back-layer animations.
 */
package com.homework.fastad.common.template

import android.view.View

data class NotificationRenderResult(
    val rootView: View,
    val clickView: View,
    val entranceView: View,
    val entranceStartDelayMs: Long = 0L,
    val entranceDurationMs: Long? = null,
    val backLayerAnimations: List<NotificationBackLayerAnimation> = emptyList()
)
