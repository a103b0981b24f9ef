/*
 * Draws one entry of a scrollable home list: a thumbnail on the left, loaded by turning the image
 * string into an image request, and a text column beside it with title, time and an optional tag
 * chip. The whole row is one click target that calls onClick, and 16dp spacers separate the
 * thumbnail and text from the row edges.
 */
package com.dradenor.doc_common.ui.index.fragment.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dradenor.doc_common.util.buildImageRequest
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun HomeScanListItem(image: String, title: String, time: String, tag: String, onClick: () -> Unit) {

    // Putting the click modifier on the Row makes taps on the thumbnail, the text or the gaps all
    // trigger onClick.
    val scanListItemModifier = Modifier
        .fillMaxWidth()
        .noRippleClickable { onClick() }

    Row(
        scanListItemModifier, Arrangement.Center,
        Alignment.CenterVertically
    ) {
        Spacer(Modifier.width(16.dp))

        // The thumbnail is always 68 by 95 dp whatever the image size, and the border and clip
        // share the same 8dp corners so the outline matches the clipped shape.
        val imageModifier = Modifier
            .width(68.dp).height(95.dp)
            .border(1.dp, Color(0xFFEFF0F5), RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))

        // Crop scales the image to fill the whole box and trims whatever spills over.
        AsyncImage(
            model = image.buildImageRequest(),
            contentDescription = "",
            modifier = imageModifier,
            contentScale = ContentScale.Crop
        )

        Spacer(Modifier.width(16.dp))

        // weight(1f) gives the column the width left after the image and the three spacers, so
        // long titles and times are cut with an ellipsis.
        val contentModifier = Modifier.weight(1f).wrapContentHeight()
        Column(contentModifier, Arrangement.Center, Alignment.Start) {

            Text(
                title, color = Color(0xFF1B1E29), fontSize = 15.sp,
                fontWeight = FontWeight.Bold, lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(Modifier.height(8.dp))
            Text(
                time, color = Color(0xFF555966), fontSize = 12.sp,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(Modifier.height(8.dp))
            // An empty tag shows no chip, but the 8dp spacer above it is still drawn.
            if (tag.isNotEmpty()) {
                Box(
                    Modifier.background(Color(0xFF000000).copy(alpha = 0.04f), RoundedCornerShape(4.dp)),
                    Alignment.Center
                ) {
                    // The padding is inside the Box, so the tinted background reaches around the
                    // text.
                    Text(
                        tag,
                        Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFFA1A3AB),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }

        Spacer(Modifier.width(16.dp))
    }
}
