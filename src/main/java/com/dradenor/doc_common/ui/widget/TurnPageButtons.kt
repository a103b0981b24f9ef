/*
 * Draws a centred row holding a previous arrow, a "current / total" label and a next arrow, with
 * currentPage taken as zero-based. Each arrow runs one bounds test on currentPage and pageCount,
 * and that test picks its drawable, its rotation and whether a tap calls changePage. A backward
 * tap reports the page one lower with true, and a forward tap reports the page one higher with
 * false; the caller must pass the new currentPage back in for the view to move.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.ui.theme.DefaultIndicatorTextColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * Previous / next buttons with a "current / total" page indicator.
 * [changePage] receives the target page and whether the move is backwards.
 */
@Composable
fun TurnPageButtons(
    currentPage: Int = 99,
    pageCount: Int = 100,
    indicatorTextColor: Color = DefaultIndicatorTextColor,
    enableDrawableId: Int = 0,
    disableDrawableId: Int = 0,
    changePage: (Int, Boolean) -> Unit
){
    Box(modifier = Modifier.fillMaxWidth(),contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Enabled only while currentPage > 0, when the enable drawable is turned 180 degrees;
            // on the first page the disable drawable is drawn unturned.
            Box(
                modifier = Modifier.width(22.dp).height(22.dp).rotate(if (currentPage > 0) 180f else 0f)
                    .noRippleClickable(remember(currentPage, changePage) {
                        {
                            // The lambda is remembered with currentPage and changePage as keys, so
                            // it is rebuilt for each new page; without them a tap would step from
                            // a stale page. On the first page a tap does nothing.
                            if (currentPage > 0) {
                                changePage(currentPage - 1, true)
                            }
                        }
                    }),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(if (currentPage > 0) enableDrawableId else disableDrawableId),
                    contentDescription = "", contentScale = ContentScale.FillBounds
                )
            }

            Spacer(Modifier.width(4.dp))

            // A fixed 41dp width holds the label; for example, currentPage 0 with pageCount 3
            // reads 1/3.
            Row(modifier = Modifier.width(41.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                Text(
                    text = "${currentPage + 1}",
                    color = indicatorTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Text(
                    text = "/",
                    color = indicatorTextColor,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )

                Text(
                    text = "${pageCount}",
                    color = indicatorTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.width(4.dp))

            // Enabled while currentPage < pageCount - 1, when the enable drawable is drawn
            // unturned; otherwise the disable drawable is turned 180 degrees. With the defaults 99
            // and 100, this arrow is disabled.
            Box(
                modifier = Modifier.width(22.dp).height(22.dp).rotate(if (currentPage < pageCount - 1) 0f else 180f)
                    .noRippleClickable(remember(currentPage, pageCount, changePage) {
                        {
                            // pageCount is also a remember key, because this bound depends on it;
                            // with pageCount 0 or 1, page 0 never moves forward.
                            if (currentPage < pageCount - 1) {
                                changePage(currentPage + 1, false)
                            }
                        }
                    }),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(if (currentPage < pageCount - 1) enableDrawableId else disableDrawableId),
                    contentDescription = "", contentScale = ContentScale.FillBounds
                )
            }

        }
    }
}
