/*
 * Carries a section's id, title, image URLs, description and two flags between Android components
 * through a Parcel. writeToParcel writes seven values in a fixed order, and Creator reads them
 * back in that same order, so the two must change together.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import flipboard.util.FLTextUtil

data class SectionInfo(
    val remoteid: String = "",
    val title: String = "",
    val authorImageURL: String? = "",
    val imageURL: String? = "",
    val description: String = "",
    var isAllSubScribe:Boolean = false,
    var itemType:Int = 0
) : Parcelable {

    /**
     * Only the id and title are checked, so empty image URLs or an empty description still count
     * as valid.
     */
    fun isValid(): Boolean = FLTextUtil.isNotEmpty(remoteid) && FLTextUtil.isNotEmpty(title)

    fun toSectionInfoCache() = SectionInfoCache(remoteid, title, description, authorImageURL)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.apply {
            writeString(remoteid)
            writeString(title)
            writeString(authorImageURL)
            writeString(imageURL)
            writeString(description)
            writeInt(if (isAllSubScribe) 1 else 0)
            writeInt(itemType)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionInfo> = Creator()
    }

    class Creator: Parcelable.Creator<SectionInfo> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            // Reads in write order. A null id, title or description becomes an empty string, the
            // image URLs stay nullable, and any nonzero int becomes true.
            SectionInfo(
                readString() ?: "",
                readString() ?: "",
                readString(),
                readString(),
                readString() ?: "",
                readInt() != 0,
                readInt()
            )
        }

        override fun newArray(size: Int): Array<SectionInfo?> = arrayOfNulls(size)
    }

}
