/*
 * Holds one article's display and sharing fields and lets the object travel in an Android Parcel.
 * writeToParcel writes the ten fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both lists must change together.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

import flipboard.gui.bigvcomment.BaseCommentData
import flipboard.model.userstatus.ShareType

data class  BigVDetailArticleInfo(
    // 文章标题
    var title: String?="",
    // 文章封面图
    var imageUrl: String?="",
    // 文章原始连接
    var sourceUrl: String?="",

    // 文章发布时间
    var dateCreated: Long,
    // 文章发布平台
    var feedTitle: String?="",
    // 文章标识id
    var itemId: String?="",
    // 文章所在分区 id
    var sectionId: String?="",
    // 作者
    var author: String?="",
    // 文章分享类型,默认为 share_webpage
    var shareType:String? = ShareType.SHARE_WEBPAGE.type,
    // 文章摘要
    var excerpt:String?="",
                              ): BaseCommentData(), Parcelable {

    /**
     * Reads fields by position. A null string written for any field comes back as null rather than
     * the declared default, because defaults apply only when an argument is omitted.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The order here must match the Parcel constructor exactly: dateCreated is the one long
     * between string fields, and any shift would misread every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeString(sourceUrl)
        parcel.writeLong(dateCreated)
        parcel.writeString(feedTitle)
        parcel.writeString(itemId)
        parcel.writeString(sectionId)
        parcel.writeString(author)
        parcel.writeString(shareType)
        parcel.writeString(excerpt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BigVDetailArticleInfo> {
            override fun createFromParcel(parcel: Parcel): BigVDetailArticleInfo {
                return BigVDetailArticleInfo(parcel)
            }

            override fun newArray(size: Int): Array<BigVDetailArticleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
