package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.Composable
import o00oo0o.ClickAction
import o00oo0o.BooleanCallback
import o00oo0o.CoroutineCallback

/**
 * 路由
 *
 * @param model ImageViewModel
 * @param statusBarHeight Int
 * @param navigateToBack BooleanCallback
 * @param appendImage ClickAction
 * @param navigateToCrop BooleanCallback
 * @param navigateToSort BooleanCallback
 * @param navigateToExport BooleanCallback
 * @param navigateToWipe CoroutineCallback
 * @param statusBarMode BooleanCallback
 * @param feedback ClickAction
 */
@Composable
fun ImageListRoute(
    model: ImageViewModel,
    statusBarHeight: Int,
    navigateToBack: BooleanCallback,
    appendImage: ClickAction,
    navigateToCrop: BooleanCallback,
    navigateToSort: BooleanCallback,
    navigateToExport: BooleanCallback,
    navigateToWipe: CoroutineCallback,
    statusBarMode: BooleanCallback,
    feedback: ClickAction = {},
) = ImageListScreen(
    model,
    statusBarHeight,
    navigateToBack,
    appendImage,
    navigateToCrop,
    navigateToSort,
    navigateToExport,
    navigateToWipe,
    statusBarMode,
    feedback
)
