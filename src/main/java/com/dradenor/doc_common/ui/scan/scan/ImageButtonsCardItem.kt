/*
 * Draws one lazy-list entry of the filter-mode picker: a 24dp icon above an 11sp label, inside a
 * cell that is 56dp tall and whose width comes from the shared itemWidth state. The mode of the
 * entry at index is compared with selectedMode to choose both the background and the text colour.
 * A tap is handed to ImageButtonsCardClick together with the shared state, the mode list and the
 * index.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dradenor.doc_common.common.FilterModeItem
import com.dradenor.doc_common.util.noRippleClickable

/** 模式选择项，选中项显示浅色圆角底与深色文案 */
internal class ImageButtonsCardItem(
    private val selectedMode: Int,
    private val fetchModeList: List<FilterModeItem>,
    private val itemWidth: MutableState<Int>,
    private val state: State<Int>,
    private val modeSelect: (Int) -> Unit,
) {
    /**
     * index must lie in 0 until fetchModeList.size, because every lookup below indexes the list
     * directly.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The Int held in itemWidth is used as dp, so 72 gives a cell 72dp wide. The background
        // comes before the 7dp top padding, so the rounded highlight covers the whole 56dp cell.
        val itemModifier = Modifier
            .width(readIntValue(itemWidth).dp)
            .height(56.dp)
            .background(
                color = if (selectedMode == fetchModeList[index].mode) Color(0xFFF2F5F7) else Color.Transparent,
                shape = RoundedCornerShape(8.dp),
            )
            .padding(top = 7.dp)
            .noRippleClickable(ImageButtonsCardClick(state, modeSelect, fetchModeList, index))

        // Children stack from the top and are centred across the cell, so the icon starts 7dp
        // below the cell's top edge.
        Column(
            modifier = itemModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label text also serves as the icon's content description. FillBounds stretches
            // the drawable to exactly 24 by 24dp, whatever its aspect ratio.
            Image(
                painter = painterResource(fetchModeList[index].iconRes),
                contentDescription = stringResource(fetchModeList[index].labelRes),
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp),
                contentScale = ContentScale.FillBounds
            )
            
            Spacer(Modifier.height(1.dp))
            // Both states use the same dark colour: it is opaque for the selected mode and partly
            // transparent for the others.
            Text(
                text = stringResource(fetchModeList[index].labelRes),
                color = if (selectedMode == fetchModeList[index].mode) Color(0xFF141414) else Color(0x8C141414),
                fontSize = 11.sp,
            )
        }
    }
}
