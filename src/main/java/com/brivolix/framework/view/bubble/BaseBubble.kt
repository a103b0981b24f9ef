/*
 * Holds a bubble's bounds, path, label, position and selection flag, and carries position, label
 * and flag through a Parcel. CREATOR builds instances from a parcel, and init reads the fields in
 * the order writeToParcel wrote them. Bounds and path are not carried, so rebuilt bubbles start
 * with empty ones.
 */
package com.brivolix.framework.view.bubble

import android.graphics.Path
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

open class BaseBubble(parcel: Parcel) : Parcelable {

    @JvmField
    var bounds: RectF = RectF()
    @JvmField
    var path: Path = Path()
    @JvmField
    var label: String = ""
    @JvmField
    var positionX: Float = 0.toFloat()
    @JvmField
    var positionY: Float = 0.toFloat()
    @JvmField
    var selected: Boolean = false

    // 写入序列化
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(positionX)
        dest.writeFloat(positionY)
        dest.writeString(label)
        // The flag goes as one byte, 1 or 0; init treats any nonzero byte as true.
        dest.writeByte((if (selected) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    // 实例化 Parcelable.Creator
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseBubble> = object : Parcelable.Creator<BaseBubble> {

            // 从 Parcel 创建实例
            override fun createFromParcel(parcel: Parcel): BaseBubble {
                return BaseBubble(parcel)
            }

            override fun newArray(size: Int): Array<BaseBubble?> {
                return arrayOfNulls(size)
            }
        }
    }

    // 初始化, 读取序列化数据写入到 BaseBubble
    init {
        // The reads must keep writeToParcel's order, or fields take each other's values.
        positionX = parcel.readFloat()
        positionY = parcel.readFloat()
        // A null string becomes an empty label.
        label = parcel.readString() ?: ""
        selected = parcel.readByte().toInt() != 0
    }
}
