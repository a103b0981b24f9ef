/*
 * Draws a Compose card. An outer Box sets its padding before the white rounded background, so that
 * padding becomes a margin outside the card. Inside, a Column stacks an optional heading over one
 * fixed-height row per list entry. Each row reads only iconId, imgWith, title and formatClick from
 * its FormatData. The card keeps no state of its own and redraws from whatever list it is given.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dradenor.doc_common.data.FormatData
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * White card listing export formats, one row each (icon, title); a tap on a row runs its
 * formatClick. An empty title leaves the card without a heading.
 */
@Composable
fun ExportCard(dataList: List<FormatData>, title: String = "") {
    // Padding comes before background in the chain, so the 16 dp sides and 12 dp top stay outside
    // the white shape and cards stacked one after another are spaced apart.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top
        ) {
            if (title.isNotEmpty()) {
                Text(
                    title,
                    modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
                    color = ThemeColors.textColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Rows follow list order; an empty list with an empty title leaves only the Column's 6
            // dp top and bottom padding inside the card.
            dataList.forEach { data ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .noRippleClickable { data.formatClick() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                        // The 28 dp box keeps every title at the same indent whatever the icon's
                        // size; a positive imgWith, e.g. 20 dp, sets the image's width, while 0 dp
                        // or less adds no width so the image sizes itself within the box.
                        Image(
                            painter = painterResource(data.iconId),
                            contentDescription = "",
                            modifier = if (data.imgWith > 0.dp) Modifier.width(data.imgWith) else Modifier
                        )
                    }
                    Text(
                        data.title,
                        modifier = Modifier.padding(start = 12.dp),
                        color = ThemeColors.textColor(),
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}
