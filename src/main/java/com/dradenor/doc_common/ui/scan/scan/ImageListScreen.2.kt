package com.dradenor.doc_common.ui.scan.scan

import logging.Logger
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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

private val logger = Logger.getLogger("ImageListScreen")
@Composable
private fun FilterButton(show: Boolean, onClick: () -> Unit) {
    val modifier = Modifier
        .width(54.dp)
        .height(22.dp)
    // Clickable is applied before background, so the full 54x22dp box takes taps, with no ripple.
    Box(
        modifier = modifier
            .noRippleClickable { onClick() }
            .background(color = Color(0xFFFFFFFF), RoundedCornerShape(11.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The leading 8dp spacer only appears when hidden, so the label sits flush left when
            // `show` is true.
            if (!show) {
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text(
                text = "滤镜",
                color = Color(0xFF141414),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.width(2.dp))
            // The icon is aligned on its own to CenterVertically, while the Row's default is Top,
            // so only the icon is centred against the label.
            Image(
                painter = painterResource(if (show) R.drawable.dcl_ic_filter_show else R.drawable.dcl_ic_filter_hide),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically),
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}
