package com.dradenor.doc_common.ui.scan

// Default feedback action for ScanNavGraph
internal object ScanNavGraphEmptyAction : () -> Unit { override fun invoke() {} }
