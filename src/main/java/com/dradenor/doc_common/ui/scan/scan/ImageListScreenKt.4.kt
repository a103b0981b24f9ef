package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.noRippleClickable
import logging.Logger

private val logger = Logger.getLogger("ImageListScreen")

@Composable
private fun ImageFailureStateUI(
    scope: BoxScope,
    retry: () -> Unit
) {
    // Background is applied before padding, so the black rounded fill covers the 16dp/11dp inset
    // around the text as well as the text itself.
    val modifier = Modifier
        .background(Color.Black, RoundedCornerShape(8.dp))
        .padding(start = 16.dp, top = 11.dp, end = 16.dp, bottom = 11.dp)
    // align(Alignment.Center) exists only inside a BoxScope, so the caller's scope is entered here
    // to center this box within the parent Box.
    scope.run {
        // A tap anywhere on the rounded box calls retry, with no ripple shown.
        Box(
            modifier = modifier
                .align(Alignment.Center)
                .noRippleClickable { retry() },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(id = R.string.scan_image_retry_filter),
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}
