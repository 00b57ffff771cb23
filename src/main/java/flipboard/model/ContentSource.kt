/*
 * Holds where a piece of content came from, and lets Android pass it between components through a
 * Parcel.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class ContentSource(
        val sourceType: String? = "",
        val wechatId: String? = "",
        val sourceUrl: String? = ""
) : Parcelable {
    /**
     * Reads the three strings in the same order that writeToParcel writes them. Changing only one
     * of the two orders would put values into the wrong fields when the object is rebuilt.
     */
    constructor(input: Parcel) : this(input.readString(), input.readString(), input.readString())

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sourceType)
        out.writeString(wechatId)
        out.writeString(sourceUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentSource> {
        override fun createFromParcel(parcel: Parcel): ContentSource {
            return ContentSource(parcel)
        }

        override fun newArray(size: Int): Array<ContentSource?> {
            return arrayOfNulls(size)
        }
    }
}
