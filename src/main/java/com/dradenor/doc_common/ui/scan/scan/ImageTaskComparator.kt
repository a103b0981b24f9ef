/*
 * Orders image tasks by ascending cropType; isTaskUpdated uses it to sort record tasks.
 */
package com.dradenor.doc_common.ui.scan.scan

import com.dradenor.doc_common.task.ImageTask
import java.util.Comparator

class ImageTaskComparator : Comparator<ImageTask> {
    override fun compare(o1: ImageTask, o2: ImageTask): Int {
        return compareValues(o1.cropType, o2.cropType)
    }
}
