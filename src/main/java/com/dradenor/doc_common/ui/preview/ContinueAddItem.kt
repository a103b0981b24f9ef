/*
 * Shows a tappable column that holds a 24 dp icon, a 3 dp gap and an 11 sp label in the theme text
 * colour. The column is stacked from the top and centred horizontally, and a tap anywhere on it
 * calls continueAdd.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * describe：连续添加按钮
 */
class ContinueAddItem(
    private val continueAdd: () -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The click lambda is remembered with continueAdd as its key, so recompositions reuse the
        // same instance until the callback itself changes.
        Column(
            modifier = Modifier.noRippleClickable(remember(continueAdd) { { continueAdd() } }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The label string also serves as the icon's content description. FillBounds stretches
            // the drawable to exactly the 24 dp square.
            Image(
                painter = painterResource(R.drawable.dcl_ic_continue_add),
                contentDescription = stringResource(R.string.dcl_continue_add),
                modifier = Modifier
                    .size(24.dp),
                contentScale = ContentScale.FillBounds
            )

            Spacer(Modifier.height(3.dp))
            Text(
                text = stringResource(R.string.dcl_continue_add),
                color = ThemeColors.textColor(),
                fontSize = 11.sp
            )
        }
    }
}
