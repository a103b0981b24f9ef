/*
 * Holds one composable lambda stored as a val in an object, so every caller reuses the same
 * instance rather than building a new lambda.
 */
package com.dradenor.doc_common.ui.convert.crop

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.dradenor.doc_common.R

/**
 * ImageCropScreen 中的加载占位内容：dcl_ic_loading 图片拉伸铺满父布局。
 */
internal object ComposableSingletons {

    object ImageCropScreenKt {
        /**
         * FillBounds scales width and height separately, so the drawable's aspect ratio is lost
         * whenever the parent's shape differs from it.
         */
        val loadingPlaceholder: @Composable () -> Unit = {
            Image(
                painter = painterResource(R.drawable.dcl_ic_loading),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}
