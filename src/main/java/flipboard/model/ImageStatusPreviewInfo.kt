/*
 * Carries a status preview's feed, circle, user, price and like details through an Android Parcel.
 * writeToParcel and the nested Creator must handle fields in the same order, since reading is
 * purely positional.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class ImageStatusPreviewInfo(
    var feedType: String? = "",
    var circleName: String? = "",
    var circleId: String? = "",
    var userName: String? = "",
    var statusId: String? = "",
    var feedName: String? = "",
    var statusTitle: String? = "",
    var price: Float? = 0.0f,
    var is_liked: Boolean = false,
    var like_count: Int = 0,
    var usageContext:String? = "",

) : Parcelable {


    /**
     * Every String field is written even when null, and readString returns it as null on the other
     * side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(feedType)
        parcel.writeString(circleName)
        parcel.writeString(circleId)
        parcel.writeString(userName)
        parcel.writeString(statusId)
        parcel.writeString(feedName)
        parcel.writeString(statusTitle)
        // A leading flag marks whether the nullable price follows
        val price = this.price
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeFloat(price)
        } else {
            parcel.writeInt(0)
        }

        // Booleans travel as ints, 1 for true; the reader treats any nonzero value as true.
        parcel.writeInt(if (is_liked) 1 else 0)
        parcel.writeInt(like_count)
        parcel.writeString(usageContext)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ImageStatusPreviewInfo> {
        override fun createFromParcel(parcel: Parcel): ImageStatusPreviewInfo {
            // Arguments follow constructor order, which must match the write order above; for
            // example, a price flag of 0 skips readFloat and yields a null price.
            return ImageStatusPreviewInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<ImageStatusPreviewInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStatusPreviewInfo> = Creator()
    }


}
