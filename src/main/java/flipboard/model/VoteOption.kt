/*
 * Describes one mutable choice that is also usable as BaseBottomData and can be passed through a
 * Parcel. The Parcel constructor mirrors writeToParcel field for field. The nullable Booleans
 * carry a leading presence flag, and the non-null number is written bare.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import flipboard.gui.BaseBottomData

data class VoteOption(var backgroundColor: String? = "",
                      var borderColor: String? = "",
                      var commentGroup: Boolean? = false,
                      var commentGroupText: String? = "",
                      var id: String? = "",
                      var number: Int = 0,
                      var selected: Boolean? = false,
                      var textColor: String? = "",
                      var title: String? = "") : BaseBottomData, Parcelable {

    /**
     * The reads follow the write order. If commentGroup is true, 1,1 was written and it reads back
     * as true. If it is null, only 0 was written and it reads back as null without consuming an
     * extra int.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backgroundColor)
        parcel.writeString(borderColor)
        if (commentGroup != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (commentGroup!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(commentGroupText)
        parcel.writeString(id)
        // This int has no presence flag because number is never null. Adding a flag on only one
        // side would shift every later read.
        parcel.writeInt(number)
        if (selected != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (selected!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(textColor)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up a static CREATOR field, and naming the companion CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<VoteOption> {
        override fun createFromParcel(parcel: Parcel): VoteOption {
            return VoteOption(parcel)
        }

        override fun newArray(size: Int): Array<VoteOption?> {
            return arrayOfNulls(size)
        }
    }
}
