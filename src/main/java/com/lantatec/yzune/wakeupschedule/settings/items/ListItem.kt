/*
 * A settings entry with an id, a name, an editable value and an actions flag that can travel in a
 * Parcel and compares by value. writeToParcel writes an int, two strings and an int, and
 * ParcelCreator must read them back in exactly that order.
 */
package com.lantatec.yzune.wakeupschedule.settings.items

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class ListItem(
    val itemId: Int,
    val itemName: String,
    var itemValue: String = "",
    val showActions: Boolean = false
) : SettingsItem(itemId, null), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListItem> = ParcelCreator()
    }

    override fun getViewType(): Int {
        // Every ListItem reports the same view type, whatever its field values.
        return 6
    }

    class ParcelCreator : Parcelable.Creator<ListItem> {
        override fun createFromParcel(source: Parcel): ListItem {
            return ListItem(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ListItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(itemId)
        dest.writeString(itemName)
        dest.writeString(itemValue)
        dest.writeInt(if (showActions) 1 else 0)
    }

    /**
     * itemValue is a var, so reassigning it changes both equality and the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListItem) return false
        if (itemId != other.itemId) return false
        if (itemName != other.itemName) return false
        if (itemValue != other.itemValue) return false
        if (showActions != other.showActions) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same four fields as equals, which keeps equal items at equal hashes.
        var result = itemId
        result = 31 * result + itemName.hashCode()
        result = 31 * result + itemValue.hashCode()
        result = 31 * result + showActions.hashCode()
        return result
    }

    override fun toString(): String {
        return "ListItem(id=$itemId, name=$itemName, value=$itemValue, showActions=$showActions)"
    }
}
