/*
 * Draws one tappable bottom-bar entry: a 24dp add icon stacked above a small caption, both
 * centered in a column. The caller supplies the continueAdd lambda at construction, and the
 * composable invoke runs it whenever the column is tapped.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable

internal class EditBottomButtonsContinueAdd(
    private val continueAdd: () -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        Column(
            modifier = Modifier
                .noRippleClickable {
                    continueAdd()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Icon and caption both read scan_continue_add, so the spoken description matches the
            // visible text; the icon is fixed at 24 by 24 dp.
            Image(
                painter = painterResource(id = R.drawable.scan_ic_image_add),
                contentDescription = stringResource(id = R.string.scan_continue_add),
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
            )
            // Caption is opaque near-black at 11sp; Top arrangement with centered alignment places
            // it directly under the icon.
            Text(
                text = stringResource(id = R.string.scan_continue_add),
                color = Color(0xFF141414),
                fontSize = 11.sp,
            )
        }
    }
}
