/*
 * Hashtag banner that holds an action URL, image URLs and two lists of tracking URLs, and can
 * travel through an Android Parcel or through Java serialization. writeToParcel and
 * createFromParcel must keep the same field order, because a Parcel reads values back by position.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class HashtagBannerV2(
    val actionURL: ActionURL = ActionURL("", "", ""),
    val activityTag: String? = "",
    val ad_icon_style: String? = "",
    val click_tracking_urls: MutableList<String>? = ArrayList(),
    val iconURL: String? = "",
    val imageURL: String? = "",
    val impression_tracking_urls: MutableList<String>? = ArrayList(),
    val title: String? = ""
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * ActionURL is written as a Serializable, so it must implement Serializable. Null lists are
     * written as null markers and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(actionURL)
        parcel.writeString(activityTag)
        parcel.writeString(ad_icon_style)
        parcel.writeStringList(click_tracking_urls)
        parcel.writeString(iconURL)
        parcel.writeString(imageURL)
        parcel.writeStringList(impression_tracking_urls)
        parcel.writeString(title)
    }


    companion object CREATOR : Parcelable.Creator<HashtagBannerV2> {
        override fun createFromParcel(parcel: Parcel): HashtagBannerV2 {
            // The eight values are read in the exact order they were written and passed by
            // position to the constructor.
            return HashtagBannerV2(
                parcel.readSerializable() as ActionURL,
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HashtagBannerV2?> {
            return arrayOfNulls(size)
        }
    }
}
