/*
 * Carries a video post's share fields between activities as a Parcelable. writeToParcel and
 * createFromParcel must agree on one order: seven strings, then a presence flag, then the hashtag.
 */
package flipboard.activities

import android.os.Parcel
import android.os.Parcelable

import flipboard.model.Hashtag

data class ShareVideoPostData(
    val statusId: String = "", // 微头条id
    val title: String = "", // 微头条标题
    val authorName: String? = "", // 创始人名字
    val displayText: String? = "", // 微头条文案
    val imageUrl: String? = "", // 图片地址
    val tag: String? = "", // 标签
    val videoTime: String? = "", // 视频时长
    val hashtag: Hashtag? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statusId)
        parcel.writeString(title)
        parcel.writeString(authorName)
        parcel.writeString(displayText)
        parcel.writeString(imageUrl)
        parcel.writeString(tag)
        parcel.writeString(videoTime)
        // The 1/0 int tells the reader whether hashtag data follows. For a null hashtag only 0 is
        // written, so createFromParcel reads 0 and passes null.
        if (hashtag != null) {
            parcel.writeInt(1)
            hashtag?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareVideoPostData> {
        override fun createFromParcel(parcel: Parcel): ShareVideoPostData {
            // Reads follow the write order exactly. The !! on the first two reads holds because
            // statusId and title are non-null and writeToParcel always writes them.
            return ShareVideoPostData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
               if (parcel.readInt() != 0) {
                    Hashtag.CREATOR.createFromParcel(parcel)
                } else { null }

            )
        }

        override fun newArray(size: Int): Array<ShareVideoPostData?> {
            return arrayOfNulls(size)
        }
    }
}
