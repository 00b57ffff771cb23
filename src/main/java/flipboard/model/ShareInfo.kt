/*
 * Carries share-action strings plus optional nested ShareInfoData across Android Parcels.
 * writeToParcel writes the seven strings in declaration order, then a presence flag and the nested
 * data, and CREATOR reads them back in that exact order, so any field change must be mirrored in
 * both.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Details about a share action.
 */
data class ShareInfo(
        var description: String = "",
        var imageURL: String = "",
        var title: String = "",
        var type: String = "",
        var url: String = "",
        var shareCard: String = "",
        var shareCardPreview: String = "",
        var data: ShareInfoData? = null) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(imageURL)
        dest.writeString(title)
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(shareCard)
        dest.writeString(shareCardPreview)
        // The local copy lets the null check smart-cast, which Kotlin refuses on a mutable
        // property.
        val data = data
        // Flag 0 means no data follows; createFromParcel reads this int before deciding whether to
        // decode ShareInfoData.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareInfo> {
            // A null string read from the parcel becomes "", so unparceled fields are never null.
            override fun createFromParcel(source: Parcel): ShareInfo =
                ShareInfo(source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
                        source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
                        source.readString() ?: "",
                        if (source.readInt() == 0) null else ShareInfoData.CREATOR.createFromParcel(
                                source))

            override fun newArray(size: Int): Array<ShareInfo?> = arrayOfNulls(size)
        }
    }
}
