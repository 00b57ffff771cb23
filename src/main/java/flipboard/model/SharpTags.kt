/*
 * Holds a page of sharp tags with a status code, page key, success flag and time, and converts it
 * to and from an Android Parcel. writeToParcel and createFromParcel must keep the same field
 * order: code, item count, each item, pageKey, success, time.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class SharpTags(val code: Int, val items: List<SharpTag>, val pageKey: String,
                val success: Boolean, val time: Int): Parcelable {

    class Creator : Parcelable.Creator<SharpTags> {
        override fun createFromParcel(source: Parcel) : SharpTags {
            val code = source.readInt()
            val size = source.readInt()
            val items: ArrayList<SharpTag> = ArrayList(size)
            var index = size
            // Counts down from the item count read at 13, so a count of zero reads no items.
            while (index != 0) {
                items.add(SharpTag.CREATOR.createFromParcel(source))
                --index
            }
            // A null string read from the parcel becomes "", so pageKey stays non-null.
            val pageKey = source.readString() ?: ""
            // Any nonzero int reads as true, matching the 1 or 0 written at 38.
            val success = source.readInt() != 0
            val time = source.readInt()
            return SharpTags(code, items, pageKey, success, time)
        }

        override fun newArray(size: Int) : Array<SharpTags?> { return arrayOfNulls(size) }
    }

    override fun describeContents() : Int { return 0 }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(dest, 0)
        }
        dest.writeString(pageKey)
        dest.writeInt((if (success) 1 else 0))
        dest.writeInt(time)
    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<SharpTags> = Creator()
    }

}
