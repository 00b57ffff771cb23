/*
 * Carries the article fields the share screen needs between Android components as a Parcelable.
 * All eight fields are nullable strings that default to the empty string. writeToParcel and the
 * Parcel constructor move them in one fixed order, and CREATOR is how Android rebuilds an instance
 * from intent extras.
 */
package flipboard.activities

import android.os.Parcel
import android.os.Parcelable

data class ShareArticleData(
    val shareUrl: String? = "",
    val title: String? = "",
    val authorName: String? = "",
    val displayText: String? = "",
    val imageUrl: String? = "",
    val authorImageUrl: String? = "",
    val itemId: String? = "",
    val sourceUrl: String? = "",
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side alone
     * would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareUrl)
        parcel.writeString(title)
        parcel.writeString(authorName)
        parcel.writeString(displayText)
        parcel.writeString(imageUrl)
        parcel.writeString(authorImageUrl)
        parcel.writeString(itemId)
        parcel.writeString(sourceUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR, so it keeps that name.
     */
    companion object CREATOR : Parcelable.Creator<ShareArticleData> {
        override fun createFromParcel(parcel: Parcel): ShareArticleData {
            return ShareArticleData(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<ShareArticleData?> {
            return arrayOfNulls(size)
        }
    }

}
