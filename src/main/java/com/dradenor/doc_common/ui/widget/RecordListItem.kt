/*
 * Draws one row of a record list: a cropped thumbnail with a page-count badge, a column with the
 * title, the time and an optional tag, and a selection icon. The composable holds no state of its
 * own. The caller passes isSelected and gets the toggled value through onSelectClick, and the icon
 * only changes once the caller recomposes the row with the new value. The whole row reports taps
 * through onItemClick, and the icon has its own click handler for selection.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dradenor.doc_common.R
import com.dradenor.doc_common.util.buildImageRequest
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun RecordListItem(
    image: String,
    title: String,
    time: String,
    tag: String,
    isSelected: Boolean,
    imageNumber: Int,
    onItemClick: () -> Unit,
    onSelectClick: (Boolean) -> Unit
) {
    // Horizontal centering has little effect here, because the weighted text column takes all the
    // width left over after the fixed-width children.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable { onItemClick.invoke() },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))
        // The Box stacks the badge on top of the thumbnail, and the badge aligns itself to the
        // bottom-end corner.
        Box(contentAlignment = Alignment.TopStart) {
            // The border is applied before clip, so the 4.dp clip rounds the image's corners to
            // match the outline; Crop fills the 57.5×80 dp frame without letterboxing.
            AsyncImage(
                model = image.buildImageRequest(),
                contentDescription = "",
                modifier = Modifier
                    .width(57.5.dp)
                    .height(80.dp)
                    .border(
                        width = 1.dp,
                        color = Color(0xFFEFF0F5),
                        shape = RoundedCornerShape(
                            4.dp
                        )
                    )
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
            // The badge has a 36%-alpha black backing and sits 4.dp in from the thumbnail's bottom
            // and end edges.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 4.dp, bottom = 4.dp)
                    .background(
                        color = Color(0xFF000000).copy(alpha = 0.36f), shape = RoundedCornerShape(3.dp)
                    ), contentAlignment = Alignment.TopStart
            ) {
                // The text is the count followed by 页, so 3 shows as "3页"; zero or negative values
                // are shown as they are.
                Text(
                    text = "${imageNumber}页",
                    color = Color.White,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp, top = 2.dp, bottom = 2.dp)
                )
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) limits this column to the remaining width, so long text is ellipsized rather
        // than pushing the selection icon out of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The line height equals the font size, which keeps the single line compact.
            Text(
                text = title,
                color = Color(0xFF1B1E29),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = time,
                color = Color(0xFF555966),
                fontSize = 13.sp,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // This gap is added even when the tag is empty, so the column keeps space at its
            // bottom.
            Spacer(modifier = Modifier.height(8.dp))
            // An empty tag leaves out the chip entirely rather than drawing an empty grey box.
            if (tag.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .background(
                            color = Color(0xFF000000).copy(alpha = 0.04f),
                            shape = RoundedCornerShape(
                                4.dp
                            )
                        ), contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = tag,
                        color = Color(0xFFA1A3AB),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(6.dp))
        Image(
            painter = painterResource(
                id = if (isSelected) {
                    R.drawable.dcl_ic_scan_select
                } else {
                    R.drawable.dcl_ic_scan_unselect
                }
            ),
            contentDescription = "",
            modifier = Modifier.noRippleClickable {
                // The callback gets the inverted state, e.g. false becomes true, and the caller
                // must store it and recompose the row to update the icon.
                onSelectClick.invoke(!isSelected)
            }
        )
        Spacer(modifier = Modifier.width(16.dp))
    }
}
