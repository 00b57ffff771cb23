/*
 * A parcelable attachment made of five strings that default to empty. writeToParcel and Creator
 * read and write the fields in the same order, so the two must change together.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class Attachments(
    val contentType: String = "",
    val description: String = "",
    val image: String = "",
    val title: String = "",
    val url: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentType)
        dest.writeString(description)
        dest.writeString(image)
        dest.writeString(title)
        dest.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Attachments> {
        override fun createFromParcel(parcel: Parcel): Attachments {
            // Each !! makes a null string in the parcel throw here.
            return Attachments(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Attachments?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android's parceling requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Attachments> = Creator()
    }
}
