/*
 * Carries a theme's two color strings so they can be passed between components as a Parcelable or
 * a Serializable.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Theme(
        val backgroundColor: String = "",
        val primaryTextColor: String = ""
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(backgroundColor)
            writeString(primaryTextColor)

        }
    }

    class Creator : Parcelable.Creator<Theme> {

        /**
         * Reads the strings in the same order writeToParcel wrote them; a null read throws because
         * of the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel): Theme {
            return Theme(
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Theme?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism requires.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
