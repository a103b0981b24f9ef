/*
 * Draws a top bar whose height is a fixed 48 dp plus the statusBarHeight value, with the title
 * centered and optional round back and delete buttons at the left and right edges. Button taps go
 * straight to the caller's lambdas through noRippleClickable, and the composable keeps no state of
 * its own.
 */
package com.dradenor.doc_common.ui.crop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun ImageCropTitle(
    statusBarHeight: Int = 24,
    title: String = "xxx",
    navigateToBack: () -> Unit = { },
    showBack: Boolean = true,
    showDelete: Boolean = false,
    delete: () -> Unit = { },
) {
    // statusBarHeight is taken as dp and added both to the height and to the top padding, so the
    // children lay out in a 48 dp band below it; the default 24 gives a 72 dp box with its lower
    // 48 dp used.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp + statusBarHeight.dp)
            .padding(start = 16.dp, top = statusBarHeight.dp, end = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        if (showBack) {
            // A 28 dp size with a 14 dp corner radius makes the button a full circle.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(color = Color.White, shape = RoundedCornerShape(14.dp))
                    .align(Alignment.CenterStart)
                    .noRippleClickable { navigateToBack() },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.dcl_ic_crop_back),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.Center),
                    contentScale = ContentScale.FillBounds
                )
            }
        }

        // The title is centered in the padded box whichever buttons are shown, because Box places
        // each child on its own.
        Text(
            text = title,
            color = Color(0xFF141414),
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.Center)
        )

        if (showDelete) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(color = Color.White, shape = RoundedCornerShape(14.dp))
                    .align(Alignment.CenterEnd)
                    .noRippleClickable { delete() },
                contentAlignment = Alignment.TopStart
            ) {
                // Unlike the back icon, the delete icon is forced to 16 dp and stretched to fill
                // it, leaving a margin inside the 28 dp circle.
                Image(
                    painter = painterResource(id = R.drawable.dcl_ic_delete_page),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .width(16.dp)
                        .height(16.dp),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}
