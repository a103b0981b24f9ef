/*
 * Builds one lazy-list row per index by calling ImageItemRow with the captured image lists and
 * select callback, passing Compose change flags so that unchanged rows can skip work.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.dradenor.doc_common.data.ImageBean

internal class SelectContentItem(
    private val images: List<ImageBean>,
    private val selectImages: List<ImageBean>,
    private val select: (ImageBean, Boolean) -> Unit,
    private val dirty: Int
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, index: Int, composer: Composer, p4: Int) {
        var p4 = p4
        // When index's flag bits are unset, this asks the composer: 32 means changed, 16 means
        // unchanged.
        if ((p4 and 0x70) == 0) {
            p4 = p4 or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked flags match the unchanged pattern and the
        // composer allows skipping.
        if ((p4 and 0x2D1) == 0x90 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Shifting right by 3 moves index's bits into the first-parameter slot, so 32 becomes 4
        // and 16 becomes 2; dirty's 0x1C00 bits are kept.
        ImageItemRow(index, images, selectImages, select, composer, (dirty and 0x1C00) or 0x240 or ((p4 shr 3) and 14))
    }
}
