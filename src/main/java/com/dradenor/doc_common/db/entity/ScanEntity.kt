/*
 * Maps one row of ScanTable, keyed by scanId; attr, tag, clearWriting, clearWatermark, type and
 * scanTag have defaults, so callers may leave them out.
 */
package com.dradenor.doc_common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for Scan
 */
@Entity(
    tableName = "ScanTable"
)
data class ScanEntity(
    @PrimaryKey
    val scanId: String,
    var ownerId: String,
    var name: String,
    var createTime: Long,
    var updateTime: Long,
    var imageNum: Int,
    var exportStatus: Int,
    var cover: String,
    val attr: String = "",
    var tag: String = "",
    var clearWriting: Int = 0,
    var clearWatermark: Int = 0,
    var type: Int = 0,
    var scanTag: String = ""
)
