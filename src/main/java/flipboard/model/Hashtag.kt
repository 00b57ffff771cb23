/*
 * Holds one hashtag's data for hashtag lists and search results, and lets it be passed between
 * Android components through Parcelable or stored through Java serialization. writeToParcel and
 * the Parcel constructor mirror each other: each handles the fields strictly in
 * primary-constructor order, so adding, removing or reordering a field means changing both in
 * step. Nullable objects and lists are preceded by an int flag, 1 for present and 0 for null, and
 * lists also carry their size, so the reader knows whether to read an item and how many to
 * consume.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Hashtag(
    val id: String = "",
    val createdAt: Long = 0L,
    var description: String = "",
    var displayName: String = "",
    val feedId: String = "",
    val hashtagId: String = "",
    val lastPostAt: Long = 0L,
    val name: String = "",
    val sectionId: String = "",
    val updatedAt: Long = 0L,
    var logoImage: String = "",
    var logoImageId: Int = 0,
    var flMemberCount: Int = 0,
    var notificationSwitch: Boolean = false,
    var isFollowed: Boolean = false,
    var layout: String = "",
    var introduction: String = "",
    var acceptImageStatus: Boolean = false,
    var acceptArticleStatus: Boolean = false,
    var acceptVideoStatus: Boolean = false,
    val backgroundImage: String? = "",
    val ownerObj: User? = null,
    val isPublic: Boolean = true,
    val followers: List<HashtagStatusesResponse.ImageUrl>? = null,
    val status: String = "",
    var resultType: ListHashtagsResponse.ResultType = ListHashtagsResponse.ResultType.HASHTAG,
    val tabs: List<PublicationTab?>? = null,
    val defaultTab: String = "",
    val theme: Theme? = null,
    val showPostBtn:Boolean = false,
    val permissions:List<String>? = null,
    val hashtagBannerV2:List<HashtagBannerV2>? = null,
    var displayNameCapital:String? = "\u731c\u4f60\u60f3\u53d1",
    var isIndexHeader:Boolean = false
)  : BaseSearchData,BaseShareHashTag,BaseHashTagListData,CircleBaseData, Parcelable,Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and it is never
     * written to the parcel; an unparceled copy always starts with false.
     */
    var isShowLine:Boolean = false
    /**
     * Reads values by position in exactly the order writeToParcel wrote them. The !! on non-null
     * strings would throw on a null string, but writeToParcel only writes these from non-null
     * properties; backgroundImage and displayNameCapital are nullable and are read without it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt().let { if(it!= 0) User.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt() != 0,
        parcel.readInt().let {
            if (it != 0){
                // After a presence flag of 1 comes the list size, then that many ImageUrl records;
                // for example, flag 1 then size 2 makes two createFromParcel calls, while flag 0
                // yields null without reading a size.
                List(parcel.readInt()) { HashtagStatusesResponse.ImageUrl.CREATOR.createFromParcel(parcel)  }
            }else null
        },
        parcel.readString()!!,
        ListHashtagsResponse.ResultType.valueOf(parcel.readString()!!),
        parcel.readInt().let {
            if (it != 0){
                List(parcel.readInt()) {
                    // Each tab carries its own presence flag because the list may hold null
                    // entries, so a 0 here produces a null element instead of reading a
                    // PublicationTab.
                    if(parcel.readInt()!= 0) PublicationTab.CREATOR.createFromParcel(parcel)
                    else null
                }
            }else null
        },
        parcel.readString()!!,
        parcel.readInt().let { if(it != 0) Theme.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt() != 0,
        parcel.createStringArrayList(),
        parcel.readInt().let {
            if (it != 0){
                List(parcel.readInt()) {  HashtagBannerV2.CREATOR.createFromParcel(parcel)  }
            }else null
        },
        parcel.readString(),
        parcel.readInt() != 0,
    )

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(createdAt)
        parcel.writeString(description)
        parcel.writeString(displayName)
        parcel.writeString(feedId)
        parcel.writeString(hashtagId)
        parcel.writeLong(lastPostAt)
        parcel.writeString(name)
        parcel.writeString(sectionId)
        parcel.writeLong(updatedAt)
        parcel.writeString(logoImage)
        parcel.writeInt(logoImageId)
        parcel.writeInt(flMemberCount)
        parcel.writeInt(if(notificationSwitch) 1 else 0)
        parcel.writeInt(if(isFollowed) 1 else 0)
        parcel.writeString(layout)
        parcel.writeString(introduction)
        parcel.writeInt(if(acceptImageStatus) 1 else 0)
        parcel.writeInt(if(acceptArticleStatus) 1 else 0)
        parcel.writeInt(if(acceptVideoStatus) 1 else 0)
        parcel.writeString(backgroundImage)
        // The flag lets the constructor decide whether to call User.CREATOR or pass null, since a
        // bare User record could not be told apart from the next field.
        if(ownerObj != null){
            parcel.writeInt(1)
            ownerObj.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeInt(if(isPublic) 1 else 0)
        if(followers != null){
            parcel.writeInt(1)
            parcel.writeInt(followers.size)
            followers.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        // Stored as the enum constant's name and restored with valueOf, which throws if the name
        // matches no ResultType constant.
        parcel.writeString(resultType.name)
        if(tabs != null){
            parcel.writeInt(1)
            parcel.writeInt(tabs.size)
            tabs.forEach {
                if(it != null){
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                }else{
                    parcel.writeInt(0)
                }
            }
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(defaultTab)
        if(theme != null){
            parcel.writeInt(1)
            theme.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeInt(if(showPostBtn) 1 else 0)
        // writeStringList handles a null list itself and createStringArrayList reads that back as
        // null, so no separate presence flag is written here.
        parcel.writeStringList(permissions)
        if(hashtagBannerV2 != null){
            parcel.writeInt(1)
            parcel.writeInt(hashtagBannerV2.size)
            hashtagBannerV2.forEach {
                it.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        // Written as a plain nullable string; a null value is written as null and is read back
        // without !!.
        parcel.writeString(displayNameCapital)
        parcel.writeInt(if(isIndexHeader) 1 else 0)
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Hashtag> {
            // The framework finds this CREATOR through the static field that @JvmField exposes and
            // calls it to rebuild a Hashtag from a parcel.
            override fun createFromParcel(parcel: Parcel) = Hashtag(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Hashtag>(size)
        }
    }
}
