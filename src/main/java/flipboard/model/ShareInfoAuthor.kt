/*
 * Parcels a share author's display name, image and uid as three strings; CREATOR reads them back
 * in the same order, so the write and read sequences must stay aligned.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Details about the author of content shared via a share action.
 */
data class ShareInfoAuthor(
        var displayName: String,
        var image: String,
        var uid: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeString(displayName)
        dest.writeString(image)
        dest.writeString(uid)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareInfoAuthor> {
            // Each read is asserted non-null, so a parcel holding null in any slot throws
            // NullPointerException here.
            override fun createFromParcel(source: Parcel): ShareInfoAuthor =
                    ShareInfoAuthor(
                            source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<ShareInfoAuthor?> = arrayOfNulls(size)
        }
    }
}
