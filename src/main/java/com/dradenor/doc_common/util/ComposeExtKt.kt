package com.dradenor.doc_common.util

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.dradenor.doc_common.R

object ComposeExtKt {
    /**
     * Held once in this object, so every use shares the same composable lambda instance.
     */
    @JvmStatic
    val composableLambda = composableLambdaInstance(-985540643, false, @Composable {
        // Draws the loading drawable stretched to fill all space the caller gives it, since
        // FillBounds ignores aspect ratio; an empty contentDescription gives accessibility
        // services no label.
        Image(
            painter = painterResource(R.drawable.dcl_ic_loading),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.FillBounds,
            alpha = 1.0f,
            colorFilter = null,
        )
    })
}
