/*
 * Orders image entities by ascending imageIndex; isTaskUpdated uses it to sort the stored images.
 */
package com.dradenor.doc_common.ui.scan.scan

import com.dradenor.doc_common.db.entity.ImageEntity
import java.util.Comparator

class ImageIndexComparator : Comparator<ImageEntity> {
    override fun compare(o1: ImageEntity, o2: ImageEntity): Int {
        return compareValues(o1.imageIndex, o2.imageIndex)
    }
}
