package com.dradenor.doc_common.db

import androidx.room.Embedded
import androidx.room.Relation

import com.dradenor.doc_common.db.entity.ImageEntity
import com.dradenor.doc_common.db.entity.ScanEntity

/**
 * 一对多关系，一个相机扫描包含多个图片处理产物
 */
data class ScanWithImages(
    @Embedded val entity: ScanEntity,
    @Relation(parentColumn = "scanId", entityColumn = "scanId")
    val images: List<ImageEntity>
)
