/*
 * Holds four optional strings describing a splash animation and implements Parcelable so it can be
 * written to and rebuilt from an Android Parcel.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class SplashAnimationDict(
    val color: String? = "",
    val type: String? = "",
    val titleColor: String? = "",
    val image: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, because Parcel fields are
        // positional and a swap would exchange values.
        parcel.writeString(color)
        parcel.writeString(type)
        parcel.writeString(titleColor)
        parcel.writeString(image)
    }

    companion object CREATOR : Parcelable.Creator<SplashAnimationDict> {
        override fun createFromParcel(parcel: Parcel): SplashAnimationDict {
            // Read values pass straight through, so a string written as null comes back null, not
            // as the empty-string default.
            return SplashAnimationDict(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SplashAnimationDict?> {
            return arrayOfNulls(size)
        }
    }
}
