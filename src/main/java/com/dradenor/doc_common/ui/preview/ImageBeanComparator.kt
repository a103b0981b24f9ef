/*
 * Orders ImageBean items ascending by their index field, using compareValues.
 */
package com.dradenor.doc_common.ui.preview

import com.dradenor.doc_common.data.ImageBean
import java.util.Comparator

class ImageBeanComparator : Comparator<ImageBean> {
    override fun compare(o1: ImageBean, o2: ImageBean): Int {
        return compareValues(o1.index, o2.index)
    }
}
