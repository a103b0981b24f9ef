/*
 * Wraps the scan navigation graph in the provider's renderContent, which decides what surrounds
 * it. All parameters except the provider go to ScanNavGraph unchanged.
 */
package com.dradenor.doc_common.ui.scan

import androidx.compose.runtime.Composable
import com.dradenor.doc_common.export.DocCommonService

@Composable
fun ScanApp(
    provider: DocCommonService,
    statusBarHeight: Int,
    statusBarMode: (Boolean) -> Unit,
    scanId: String = "",
    scanEditImageId: String? = null,
    onBack: () -> Unit,
    openCamera: () -> Unit,
    navigateToSort: (String) -> Unit,
    feedback: () -> Unit,
    navigateToWipe: (scanId: String, editImageId: String) -> Unit,
    fromCamera: Boolean
) {
    // The provider is used only here, to host the graph, and it is not passed any further down.
    provider.renderContent {
        ScanNavGraph(
            statusBarHeight = statusBarHeight,
            statusBarMode = statusBarMode,
            scanId = scanId,
            scanEditImageId = scanEditImageId,
            onBack = onBack,
            openCamera = openCamera,
            navigateToSort = navigateToSort,
            feedback = feedback,
            navigateToWipe = navigateToWipe,
            fromCamera = fromCamera
        )
    }
}
