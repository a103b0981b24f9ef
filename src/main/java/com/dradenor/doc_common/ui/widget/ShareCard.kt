/*
 * Draws a white rounded card with a bold title above one row of four share options, each an icon
 * over a label, and forwards a tap on an option to the matching callback. The card keeps no state
 * of its own. Every callback defaults to an empty lambda, so an option whose handler is omitted
 * still renders but does nothing when tapped. Option labels and icon descriptions come from string
 * resources, while the title is a plain parameter with a literal default.
 */
package com.dradenor.doc_common.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.theme.ThemeColors
import com.dradenor.doc_common.ui.theme.textColor
import com.dradenor.doc_common.util.noRippleClickable

/**
 * None of the callbacks receives arguments, so the caller must already hold whatever content is to
 * be shared when a tap arrives.
 */
@Composable
fun ShareCard(
    shareTitle:String = "快速分享",
    wechatShare: () -> Unit = {},
    qqShare: () -> Unit = {},
    dingdingShare: () -> Unit = {},
    otherShare: () -> Unit = {}
) {
    // Padding is applied before background, so the 16dp side and 12dp top margins stay outside the
    // white shape and the card sits inset from its parent's edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp)
            .background(Color.White, shape = RoundedCornerShape(12.dp)),
    ) {
        // Inner padding of 12dp at the sides and 18dp at the top and bottom keeps the title and
        // icons clear of the rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp, top = 18.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title uses the same theme text color as the option labels, but is larger and
            // bold.
            Text(shareTitle, color = ThemeColors.textColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // SpaceBetween puts the first and last options against the inner padding and splits
            // the leftover width into three equal gaps between the four columns.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The click modifier covers the whole column, so tapping either the icon or the
                // label runs the callback.
                Column(
                    modifier = Modifier.noRippleClickable { wechatShare() },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The same string resource serves as both the content description and the
                    // visible label, so accessibility services announce the text the user sees.
                    Image(
                        painter = painterResource(id = R.drawable.dcl_ic_wechat_share),
                        contentDescription = stringResource(R.string.dcl_wechat_share),
                        modifier = Modifier.size(36.dp)
                    )
                    // The 6dp gap and 36dp icon size are repeated in every column, which keeps the
                    // labels level across the row.
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(stringResource(R.string.dcl_wechat_share), color = ThemeColors.textColor(), fontSize = 14.sp)
                }
                // Same layout as the first option, wired to qqShare.
                Column(
                    modifier = Modifier.noRippleClickable { qqShare() },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.dcl_ic_qq_share),
                        contentDescription = stringResource(R.string.dcl_qq_share),
                        modifier = Modifier.size(36.dp)
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(stringResource(R.string.dcl_qq_share), color = ThemeColors.textColor(), fontSize = 14.sp)
                }
                // Same layout again, wired to dingdingShare.
                Column(
                    modifier = Modifier.noRippleClickable { dingdingShare() },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.dcl_ic_dingding_share),
                        contentDescription = stringResource(R.string.dcl_dingding_share),
                        modifier = Modifier.size(36.dp)
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(stringResource(R.string.dcl_dingding_share), color = ThemeColors.textColor(), fontSize = 14.sp)
                }
                // The last option is wired to otherShare.
                Column(
                    modifier = Modifier.noRippleClickable { otherShare() },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.dcl_ic_other_share),
                        contentDescription = stringResource(R.string.dcl_other_share),
                        modifier = Modifier.size(36.dp)
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(stringResource(R.string.dcl_other_share), color = ThemeColors.textColor(), fontSize = 14.sp)
                }
            }
        }
    }
}
