/*
 * Builds the empty states of two scan lists in Compose. Each state chooses between animated
 * example cards and a plain empty view, depending on whether Lottie JSON files exist at paths from
 * ZybDocCommon.provider. HomeScanEmptyScreen serves the home list, with up to two cards under the
 * import row; ScanEmptyScreen fills its space with up to four cards and no import row. Each card
 * goes through a private item function that fixes its path, texts and click handler, then through
 * ScanEmptyExampleCard into ScanEmptyAnimItem, which loads and loops the animation and draws the
 * caption panel. The file checks run whenever a screen composes, so the cards follow whatever
 * files are present at that time.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.index.fragment.home.HomeScanListTitle
import com.dradenor.doc_common.util.commonEmptyView
import com.dradenor.doc_common.util.noRippleClickable

@Composable
fun HomeScanEmptyScreen(selectPdf: () -> Unit, selectAlbum: () -> Unit) {
    // These files are only checked for existence here; the item functions read the same provider
    // paths again when they build the cards.
    val scanJsonFile = java.io.File(ZybDocCommon.provider.scanJsonPath)
    val screenJsonFile = java.io.File(ZybDocCommon.provider.screenJsonPath)
    // One of the two files is enough to show the card list; with neither, the fallback shows the
    // import row above an empty view.
    if (screenJsonFile.exists() || scanJsonFile.exists()) {
        val context = LocalContext.current
        // The list gets a fixed 625dp height instead of filling its parent, so any content taller
        // than that scrolls inside it.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(625.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            item {
                Text(
                    text = "当前故事学习",
                    color = colorResource(id = R.color.color_181D33),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            item {
                Spacer(modifier = Modifier.height(12.dp))
            }


            // The import row is a list item here, so it scrolls together with the cards below it.
            item {
                homeScanEmptyPdfAlbumItem(selectPdf, selectAlbum)
            }

            item {
                Spacer(modifier = Modifier.height(24.dp))
            }

            // Cards follow a fixed order, scan before screen, and each is added only when its own
            // file exists, so a single file gives a single card.
            if (scanJsonFile.exists()) {
                item {
                    homeScanJsonItem(context)
                }
            }

            if (screenJsonFile.exists()) {
                item {
                    homeScreenJsonItem(context)
                }
            }
        }
    } else {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            // HomeScanListTitle appears in both branches, so the import actions stay reachable
            // when no example file exists.
            HomeScanListTitle(selectPdf, selectAlbum)
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 60.dp), contentAlignment = Alignment.TopStart
            ) {
                commonEmptyView(tips = "当前没有文件\n点击上方按钮从文档/相册导入或拍照扫描")
            }
        }
    }
}


@Composable
fun ScanEmptyAnimItem(
    jsonPath: String,
    title: String,
    tips: String,
    onClick: () -> Unit
) {
    // The composition is loaded from the file at jsonPath and is null until loading finishes, so
    // the card shows only its background and caption until then.
    val composition by rememberLottieComposition(LottieCompositionSpec.File(jsonPath))
    // IterateForever keeps looping the animation for as long as the card stays in composition.
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
    //卡片
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
            .background(
                color = Color(0xFFEFF0F5),
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 0.5.dp,
                color = Color(0xFFEFF0F5),
                shape = RoundedCornerShape(12.dp)
            )
            .height(230.dp)
    ) {
        //动画
        Box {
            // The animation is drawn first inside the card Box, so the white caption panel
            // declared after it is painted over the bottom 67dp of the animation.
            LottieAnimation(
                composition = composition,
                progress = progress,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape = RoundedCornerShape(12.dp)),
                contentScale = ContentScale.FillBounds
            )
        }
        //文本
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(67.dp)
                .background(
                    Color.White,
                    shape = RoundedCornerShape(0.dp, 0.dp, 12.dp, 12.dp)
                )
                .align(Alignment.BottomCenter)
        ) {
            // The spacers and button take a fixed 12 + 14 + 122 + 12 = 160dp, and the weighted
            // Column gets the rest. For example, a 360dp-wide slot leaves a 328dp card after the
            // 16dp side padding, which gives 168dp for the title and tips. Vertically, the 67dp
            // panel minus 24dp of padding leaves 43dp, in which the 32dp button is centred.
            Row(
                modifier = Modifier.padding(top = 12.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1.0f)) {
                    Text(
                        text = title,
                        color = Color(0xFF1B1E29),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = tips,
                        color = Color(0xFFCBCDD6),
                        fontSize = 12.sp
                    )
                }
                Spacer(modifier = Modifier.width(14.dp))
                //演示
                Box(
                    modifier = Modifier
                        .background(
                            color = Color(0xFF2655FE),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .noRippleClickable {
                            // The caller's onClick runs unchanged; the click modifier comes before
                            // the size modifiers, which fix the clickable box at 122 by 32dp.
                            onClick()
                        }
                        .width(122.dp)
                        .height(32.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "用演示文件体验",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
            }
        }
    }
}

@Composable
fun ScanEmptyScreen() {
    // This screen checks four example files; context is read before the branch, although only the
    // card items use it.
    val scanJsonFile = java.io.File(ZybDocCommon.provider.scanJsonPath)
    val screenJsonFile = java.io.File(ZybDocCommon.provider.screenJsonPath)
    val officeJsonFile = java.io.File(ZybDocCommon.provider.officeJsonPath)
    val textJsonFile = java.io.File(ZybDocCommon.provider.textJsonPath)
    val context = LocalContext.current
    // Any one of the four files is enough to show the list; unlike the home screen, the empty
    // branch here has no import row.
    if (screenJsonFile.exists() || scanJsonFile.exists() || officeJsonFile.exists() || textJsonFile.exists()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            item {
            }

            item {
            }

            // Card order is scan, office, text, screen, and each card appears only when its own
            // file exists.
            if (scanJsonFile.exists()) {
                item {
                    scanJsonItem(context)
                }
            }

            if (officeJsonFile.exists()) {
                item {
                    officeJsonItem(context)
                }
            }

            if (textJsonFile.exists()) {
                item {
                    textJsonItem(context)
                }
            }

            if (screenJsonFile.exists()) {
                item {
                    screenJsonItem(context)
                }
            }
        }
    } else {
        // The empty view sits at the top start of the full space, with 24dp kept clear at the
        // bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 24.dp), contentAlignment = Alignment.TopStart
        ) {
            commonEmptyView(tips = "当前没有文件\n点击上方按钮从文档/相册导入或拍照扫描")
        }
    }
}

/** The import row above the example cards of the home card's empty state. */
@Composable
private fun homeScanEmptyPdfAlbumItem(selectPdf: () -> Unit, selectAlbum: () -> Unit) {
    HomeScanListTitle(selectPdf, selectAlbum)
}

@Composable
private fun homeScanJsonItem(context: Context) {
    // This uses the same scanJsonPath that HomeScanEmptyScreen checked, so the card is only built
    // when that file existed at composition time.
    ScanEmptyExampleCard(ZybDocCommon.provider.scanJsonPath, "文件扫描", "超清扫描，智能裁剪校正无水印", HomeScanEmptyExampleClick(context))
}

@Composable
private fun homeScreenJsonItem(context: Context) {
    // This shares its path and texts with screenJsonItem; only the click handler differs between
    // the home and full-screen versions.
    ScanEmptyExampleCard(ZybDocCommon.provider.screenJsonPath, "记录屏幕", "多种屏幕随拍，智能提取排版", HomeScanEmptyScreenClick(context))
}

@Composable
private fun scanJsonItem(context: Context) {
    // This uses the same scanJsonPath as homeScanJsonItem, but with its own texts and click
    // handler.
    ScanEmptyExampleCard(ZybDocCommon.provider.scanJsonPath, "扫描文档", "扫描文档，自动识别文字", ScanEmptyPrimaryClick(context))
}

@Composable
private fun officeJsonItem(context: Context) {
    ScanEmptyExampleCard(ZybDocCommon.provider.officeJsonPath, "转Office", "还原排版，多格式免费导入", ScanEmptyWordClick(context))
}

@Composable
private fun textJsonItem(context: Context) {
    ScanEmptyExampleCard(ZybDocCommon.provider.textJsonPath, "提取文字", "手写/屏幕文本，精准高速识别", ExtractTextClick(context))
}

@Composable
private fun screenJsonItem(context: Context) {
    ScanEmptyExampleCard(ZybDocCommon.provider.screenJsonPath, "记录屏幕", "多种屏幕随拍，智能提取排版", ScreenRecordClick(context))
}

/** An example card in a 246dp slot, as every card of the empty lists is. */
@Composable
private fun ScanEmptyExampleCard(jsonPath: String, title: String, tips: String, onClick: () -> Unit) {
    // The 230dp card sits at the top of this 246dp slot, leaving 16dp of space below each card in
    // the list.
    Box(modifier = Modifier.height(246.dp)) {
        ScanEmptyAnimItem(jsonPath, title, tips, onClick)
    }
}
