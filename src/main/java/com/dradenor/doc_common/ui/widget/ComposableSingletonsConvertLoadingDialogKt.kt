package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.dradenor.doc_common.R

/**
 * 转换过程中的等待图
 */
val loadingDialogContent: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.dcl_ic_loading),
        contentDescription = "",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds
    )
}
