/*
 * Navigates back with true only when built with isSelectAll set; otherwise invoking it does
 * nothing.
 */
package com.dradenor.doc_common.ui.preview

internal class SelectAllClickAction(
    private val isSelectAll: Boolean,
    private val navigateToBack: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isSelectAll) {
            navigateToBack(true)
        }
    }
}
