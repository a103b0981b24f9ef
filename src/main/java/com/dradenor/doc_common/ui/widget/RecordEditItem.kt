/*
 * Renders one row of a selectable scan list: a cover thumbnail with a page-count badge, the scan
 * name and update time stacked beside it, and a selection icon at the end. The row keeps no state
 * of its own. A tap reports the flipped flag and the entity to the caller, so the icon only
 * changes once the caller passes a new isSelected.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import com.dradenor.doc_common.R
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.getTextSecondary
import com.dradenor.doc_common.ui.theme.imageBackground
import com.dradenor.doc_common.ui.theme.pageCountBackground
import com.dradenor.doc_common.ui.theme.titleColor
import com.dradenor.doc_common.util.DateFormatter
import com.dradenor.doc_common.util.buildImageRequest
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun RecordEditItem(
    scanEntity: ScanEntity,
    isSelected: Boolean = false,
    select: (Boolean, ScanEntity) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each row starts with a 16dp gap above it and has no spacer below.
        Spacer(modifier = Modifier.height(16.dp))
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth().noRippleClickable {
                // Sends the negation of the current flag. For example, tapping a selected row
                // calls select(false, scanEntity), and the whole row, including the icon, is the
                // tap target.
                select.invoke(!isSelected, scanEntity)
            }
        ) {
            // Inside this scope, select names the icon's constraint reference and shadows the
            // callback parameter, which is used only in the click lambda above.
            val (image, count, title, time, select) = createRefs()
            Box(
                modifier = Modifier
                    .width(68.dp)
                    .height(68.dp)
                    .background(
                        color = ThemeColors.imageBackground(),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(0.5.dp)
                    .constrainAs(image) {
                        // The thumbnail is centered vertically in the parent, and the text and
                        // icon anchor to its top and bottom rather than to the parent's.
                        start.linkTo(parent.start, 16.dp)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Clipping to the same 6dp radius as the background box keeps the cropped cover
                // inside the rounded corners.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(6.dp)),
                    model = scanEntity.cover.buildImageRequest(),
                    contentDescription = scanEntity.name,
                    contentScale = ContentScale.Crop,
                )
            }
            Box(
                modifier = Modifier
                    .height(15.dp)
                    .widthIn(min = 15.dp)
                    .background(
                        color = ThemeColors.pageCountBackground(),
                        shape = RoundedCornerShape(3.dp)
                    )
                    .padding(start = 3.dp, end = 3.dp)
                    .constrainAs(count) {
                        // The badge sits 5dp inside the thumbnail's bottom-end corner and draws
                        // over it because it is declared after the thumbnail.
                        end.linkTo(image.end, 5.dp)
                        bottom.linkTo(image.bottom, 5.dp)
                    },
                contentAlignment = Alignment.Center
            ) {
                // With a 15dp minimum width and 3dp side padding, a count like 7 gets a 15dp
                // square, while a count like 128 widens the badge.
                NoFontPaddingText(
                    text = "${scanEntity.imageNum}",
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
            Text(
                modifier = Modifier.constrainAs(title) {
                    start.linkTo(image.end, 12.dp)
                    top.linkTo(image.top)
                    bottom.linkTo(time.top)
                    end.linkTo(select.start, 12.dp)
                    // fillToConstraints stretches the title from 12dp past the thumbnail to 12dp
                    // before the icon, so long names end in an ellipsis instead of running under
                    // the icon.
                    this.width = Dimension.fillToConstraints
                },
                text = scanEntity.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                color = ThemeColors.titleColor(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            val msg = DateFormatter.formatTime(scanEntity.updateTime)
            Text(
                modifier = Modifier
                    .constrainAs(time) {
                        start.linkTo(image.end, 12.dp)
                        top.linkTo(title.bottom)
                        bottom.linkTo(image.bottom)
                        end.linkTo(select.start, 12.dp)
                        this.width = Dimension.fillToConstraints
                    }
                    .padding(top = 8.dp),
                text = msg,
                maxLines = 1,
                color = ThemeColors.getTextSecondary(),
                fontSize = 12.sp,
            )
            // The packed chain keeps title and time together and centers the pair between the
            // thumbnail's top and bottom. The time's 8dp top padding is the only gap between them.
            createVerticalChain(title, time, chainStyle = ChainStyle.Packed)
            Image(
                painter = painterResource(
                    id = if (isSelected) R.drawable.dcl_ic_item_selected else R.drawable.dcl_ic_item_unselected
                ),
                contentDescription = "",
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
                    .constrainAs(select) {
                        // The icon is centered on the thumbnail and sits 16dp from the end,
                        // matching the thumbnail's 16dp start margin.
                        top.linkTo(image.top)
                        bottom.linkTo(image.bottom)
                        end.linkTo(parent.end, 16.dp)
                    }
            )
        }
    }
}
