/*
 * Holds crop settings and passes them between Android components as a Parcelable. The parcel
 * constructor reads fields in the same order that writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor. Other code can read enabled, showGrid, showFrame and
 * allowRotate, but only this class sets them, while multiSelect can be written publicly.
 */
package com.dradenor.camera.entity.cropconfig

import android.os.Parcel
import android.os.Parcelable

open class BaseCropConfig() : Parcelable {

    var enabled = true
        private set
    private var retakeLabel = "重拍"
    var showGrid = false
        private set
    var showFrame = false
        private set
    var allowRotate = false
        private set
    var multiSelect = false

    /**
     * Reads must follow writeToParcel's exact order, or every later field would be misread. A null
     * label string becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        enabled = parcel.readByte() != 0.toByte()
        retakeLabel = parcel.readString() ?: ""
        showGrid = parcel.readByte() != 0.toByte()
        showFrame = parcel.readByte() != 0.toByte()
        allowRotate = parcel.readByte() != 0.toByte()
        multiSelect = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each boolean is written as one byte: 1 for true, 0 for false.
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeString(retakeLabel)
        parcel.writeByte(if (showGrid) 1 else 0)
        parcel.writeByte(if (showFrame) 1 else 0)
        parcel.writeByte(if (allowRotate) 1 else 0)
        parcel.writeByte(if (multiSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseCropConfig> {
        override fun createFromParcel(parcel: Parcel): BaseCropConfig {
            return BaseCropConfig(parcel)
        }

        override fun newArray(size: Int): Array<BaseCropConfig?> {
            return arrayOfNulls(size)
        }
    }


}
