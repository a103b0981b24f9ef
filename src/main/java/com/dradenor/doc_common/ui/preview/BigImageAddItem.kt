/*
 * Draws a 44 by 44 dp tile with 6 dp rounded corners and a thin light border, with the add icon
 * centred in it, and calls the continueAdd callback it was built with when tapped. The item scope
 * passed to invoke is not read.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable

/**
 * describe：连续添加按钮
 */
class BigImageAddItem(
    private val continueAdd: () -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The same 6 dp shape goes to both clip and border, so the outline follows the clipped
        // corners. The click lambda is remembered with continueAdd as its key, so it is rebuilt
        // only when the callback changes.
        Box(
            modifier = Modifier
                .width(44.dp)
                .height(44.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(1.dp, Color(0xFFF7F8FA), RoundedCornerShape(6.dp))
                .noRippleClickable(remember(continueAdd) { { continueAdd() } })
        ) {
            Image(
                painter = painterResource(R.drawable.dcl_ic_preview_add),
                contentDescription = "",
                modifier = Modifier
                    .size(18.dp)
                    .align(Alignment.Center)
            )
        }
    }
}
