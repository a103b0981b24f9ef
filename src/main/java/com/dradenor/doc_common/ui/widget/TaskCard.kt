/*
 * Draws a white rounded card that shows a task's cover thumbnail with a page-count badge, then the
 * task name in bold and a rename button beside it. Everything comes in through the parameters. The
 * cover string goes to Coil's AsyncImage, the count fills a formatted string resource, and a tap
 * on the button calls back to the caller. The card keeps no state of its own.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.imageBackground
import com.dradenor.doc_common.ui.theme.pageCountBackground
import com.dradenor.doc_common.ui.theme.renameBackground
import com.dradenor.doc_common.ui.theme.renameText
import com.dradenor.doc_common.ui.theme.titleText
import com.dradenor.doc_common.util.noRippleClickable

/**
 * Every parameter has a default, so callers can leave out any of them; a null name is shown as
 * empty text.
 */
@Composable
fun TaskCard(
    name: String? = "",
    cover: String = "",
    imageCount: Int=0,
    rename: () -> Unit={}
) {
    // Padding comes before background, so the white card is inset 16dp from each side of its
    // parent instead of spanning its full width.
    Box (
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .background(Color.White, RoundedCornerShape(12.dp))){
        Row (modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 16.dp)
            , verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start){
            // Padding after the background leaves a 0.5dp rim of the image background colour
            // around the picture. CenterVertically overrides the Row's Top alignment for this
            // child only.
            Box (modifier = Modifier
                .width(82.dp)
                .height(82.dp)
                .background(ThemeColors.imageBackground(), RoundedCornerShape(8.dp))
                .padding(0.5.dp)
                .align(Alignment.CenterVertically)){
                AsyncImage(
                    model = cover,
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize() .clip(RoundedCornerShape(8.dp))
                )
                // The badge is declared after the image, so it draws on top of it. Its padding
                // sits outside its background, which places it 6dp in from the bottom-right
                // corner, and its width wraps the text.
                Box(
                    modifier = Modifier
                        .padding(bottom = 6.dp, end = 6.dp)
                        .height(18.dp)
                        .background(ThemeColors.pageCountBackground(), RoundedCornerShape(4.dp))
                        .align(Alignment.BottomEnd), contentAlignment = Alignment.Center){
                    // imageCount is the format argument of dcl_total_page_num. A line height equal
                    // to the 12sp font size keeps the text inside the 18dp badge.
                    Text(
                        text = stringResource(R.string.dcl_total_page_num, imageCount),
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                        modifier = Modifier.padding(horizontal = 5.dp)
                    )

                }
            }
            // weight(1f) gives this column all the width left after the 82dp thumbnail, so a long
            // name wraps and is cut off after two lines instead of widening the row.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                Text(text= name ?: "", color = ThemeColors.titleText(), fontSize = 16.sp, fontWeight =
                FontWeight.Bold
                    , overflow =
                TextOverflow.Ellipsis, maxLines = 2)
                Spacer(modifier = Modifier.height(8.dp))
                // The background is applied before the 12dp horizontal padding, so the padding
                // lies inside the coloured pill, and the click handler covers the whole 28dp pill.
                Box(modifier = Modifier
                    .background(ThemeColors.renameBackground(), RoundedCornerShape(8.dp)).padding(horizontal = 12.dp)
                    .height(28.dp)
                    .noRippleClickable {
                        // Runs once per tap; the default callback does nothing.
                        rename()
                    }, contentAlignment = Alignment.Center){

                    Text(text = stringResource(R.string.dcl_rename),  color = ThemeColors.renameText(), fontSize = 12.sp, fontWeight = FontWeight
                        .Bold, overflow =
                        TextOverflow.Ellipsis, maxLines = 1)
                }


            }
        }
    }
}
