/*
 * Semantics block that publishes the given constraint layout measurer as the node's design info
 * provider, so tooling that reads semantics can query the layout's design info.
 */
package com.dradenor.doc_common.util

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider
import kotlin.jvm.internal.Lambda

class DesignInfoSemantics(private val measurer: Measurer) : Lambda<Unit>(1), (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.designInfoProvider = measurer
    }
}
