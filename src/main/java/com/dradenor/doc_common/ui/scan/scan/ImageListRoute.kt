package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.Composable

/**
 * 路由
 *
 * @param viewModel ImageViewModel
 * @param statusBarHeight Int
 * @param onBack back (true: the scan is a saved record)
 * @param onAdd add a page
 * @param onEdit crop/rotate the page of this index
 * @param navigateToSort the page manager of this scan id
 * @param onExport export this scan id
 * @param navigateToWipe clear marks of (scan id, image id)
 * @param statusBarMode dark status bar text or not
 * @param feedback the more menu's feedback
 */
@Composable
fun ImageListRoute(
    viewModel: ImageViewModel,
    statusBarHeight: Int,
    onBack: (Boolean) -> Unit,
    onAdd: () -> Unit,
    onEdit: (Int) -> Unit,
    navigateToSort: (String) -> Unit,
    onExport: (String) -> Unit,
    navigateToWipe: (String, String) -> Unit,
    statusBarMode: (Boolean) -> Unit,
    feedback: () -> Unit = {},
) = ImageListScreen(
    viewModel,
    statusBarHeight,
    onBack,
    onAdd,
    onEdit,
    navigateToSort,
    onExport,
    navigateToWipe,
    statusBarMode,
    feedback
)
