/*
 * Wraps a PaperCropView in a centered Box. Factory builds the view and its listener once, while
 * update pushes the image path, rotation and crop rect on each recomposition.
 */
package com.dradenor.doc_common.ui.crop

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun AndroidCropView(
  imagePath: String,
  rotate: Float,
  rect: String,
  onCropChange: (String) -> Unit,
  onCropEnd: () -> Unit = {}
) {

  // An empty path draws nothing.
  if (imagePath.length <= 0) return
  Box(
    modifier = Modifier,
    contentAlignment = Alignment.Center
  ) {

    AndroidView(
      factory = { context ->
        PaperCropView(context).apply {
          // The listener keeps the lambdas from the first composition.
          setCropChangedListener(CropChangeListener(onCropChange, onCropEnd))
        }
      },
      update = { view ->
        view.setPhotoInfo("mOcrTyp", imagePath, rotate, rect)
      }
    )
  }
}
