package com.dradenor.doc_common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.dradenor.doc_common.data.FilterType

/**
 * 单张图片的图像信息，一组后续处理的数据信息
 * @property originalPath 保存原始截取的图片的路径
 * @property scanId 原始截图关联id
 */
@Entity(tableName = "ImageTable")
data class ImageEntity(
    @PrimaryKey val imageId: String,
    var originalPath: String,
    var correctPath: String,
    var filterPath: String,
    var imageIndex: Int,
    val advancedStatus: Int,
    var exportStatus: Int,
    var rotateAngle: Float = 0f,
    var uCrop: String = "",
    var iCrop: String = "",
    val scanId: String,
    val attr: String = "",
    val tag: String = "",
    var filterType: Int = FilterType.AUTO.modeValue,
    var ocrText: String = "",
    var scanTag: String = ""
)
