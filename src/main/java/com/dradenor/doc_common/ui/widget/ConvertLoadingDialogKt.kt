/*
 * Shows a blocking loading overlay: a full-screen box takes taps, and a small rounded panel in its
 * center holds a spinning indicator above a white text message.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.loadingDialogBackground
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun ConvertLoadingDialog(
    message: String
) {

    // The box fills its parent and has an empty click handler, so taps are consumed before they
    // reach the content underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable {
                // 点击背景不关闭
            },
        contentAlignment = Alignment.Center
    ) {
        // The panel size is fixed at 114 by 96 dp and does not grow with the message text.
        Box(
            modifier = Modifier
                .size(width = 114.dp, height = 96.dp)
                .background(
                    ThemeColors.loadingDialogBackground(),
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
           Column(
               horizontalAlignment = Alignment.CenterHorizontally
           ) {
               // The 44 dp indicator draws loadingDialogContent through RotatingComposeView and
               // passes 900 as its duration.
               RotatingComposeView(
                   modifier = Modifier.width(44.dp).height(44.dp),
                   content = loadingDialogContent,
                   duration = 900
               )

               // The message sits 6 dp below the indicator in white 14 sp text over the themed
               // panel background.
               Text(
                   text = message,
                   modifier = Modifier.padding(top=6.dp),
                   color = Color.White,
                   fontSize = 14.sp
               )
           }
        }
    }
}
