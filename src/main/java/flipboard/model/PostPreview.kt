/*
 * Holds the preview data for a shared post (text, media links, vote options, play info and display
 * flags) and lets Android pass it between components as a Parcel. writeToParcel writes every
 * constructor property in declaration order, and CREATOR.createFromParcel reads them back in that
 * same order to rebuild the object. Nullable lists and Booleans carry an int flag before their
 * value so that null survives the round trip. Both methods share one fixed byte layout, so adding,
 * removing or reordering a field means changing both at the same position.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

import flipboard.gui.bigvcomment.BaseCommentData

data class PostPreview(
    var commentId: String = "",
    var description: String = "",
    var flMetadata: FlMetadata = FlMetadata(),
    var image: String = "",
    var itemId: String = "",
    var mediaId: String = "",
    var publishedAt: String = "",
    var publisherDisplayName: String = "",
    var shareType: String = "",
    var title: String = "",
    var type: String = "",
    var url: String = "",
    var imageDetails: Image = Image(),
    var coverImage: String? = "",
    var clipGifUrl: String? = "",
    var clipVideoUrl: String? = "",
    var playInfoList: List<UserStatusDetailV2Response.PlayInfo>? = arrayListOf(),
    var options: ArrayList<VoteOption>? = arrayListOf(),
    var layout: String? = "",
    var backgroundImageDetails: Image = Image(),
    var issueNumber: String? = "",
    var hashtagOverlayUrl: String? = "",

    var videoId: String = "",

    var allowUnvotedComment: Boolean? = false,

    var displayVoteWhenComment: Boolean? = false,

    ) : BaseCommentData(), Parcelable {

    /**
     * Declared in the class body rather than the constructor, so data-class equals, hashCode and
     * copy ignore it, and it is not parceled: a rebuilt instance always starts with false.
     */
    var isVoteSelected: Boolean = false

    /**
     * Returning 0 reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the layout that createFromParcel reads; each write must match a read at
     * the same position or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.commentId)
        parcel.writeString(this.description)
        // Written inline, without the class-name header that writeParcelable adds, so the reader
        // must call FlMetadata.CREATOR directly rather than readParcelable.
        this.flMetadata.writeToParcel(parcel, 0)
        parcel.writeString(this.image)
        parcel.writeString(this.itemId)
        parcel.writeString(this.mediaId)
        parcel.writeString(this.publishedAt)
        parcel.writeString(this.publisherDisplayName)
        parcel.writeString(this.shareType)
        parcel.writeString(this.title)
        parcel.writeString(this.type)
        parcel.writeString(this.url)
        // writeParcelable adds a class header, which readParcelable consumes with this class's
        // loader on the read side.
        parcel.writeParcelable(this.imageDetails, i)
        parcel.writeString(this.coverImage)
        parcel.writeString(this.clipGifUrl)
        parcel.writeString(this.clipVideoUrl)
        // Nullable values are preceded by a presence flag: 1 if set, 0 if null
        if (playInfoList != null) {
            parcel.writeInt(1)
            // The list is written as flag, count, then each item, e.g. two PlayInfo entries give
            // 1, 2, item, item; null gives a single 0.
            playInfoList?.let {
                parcel.writeInt(it.size)
                it.forEach { item ->
                    item.writeToParcel(parcel, 0)
                }
            }
        } else {
            parcel.writeInt(0)
        }

        if (options != null) {
            parcel.writeInt(1)
            options?.let {
                parcel.writeInt(it.size)
                it.forEach { vote ->
                    vote.writeToParcel(parcel, 0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.layout)
        parcel.writeParcelable(this.backgroundImageDetails, i)
        parcel.writeString(this.issueNumber)
        parcel.writeString(this.hashtagOverlayUrl)
        parcel.writeString(this.videoId)
        // Each nullable Boolean takes one or two ints: true gives 1, 1; false gives 1, 0; null
        // gives 0.
        if (allowUnvotedComment != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (allowUnvotedComment!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (displayVoteWhenComment != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (displayVoteWhenComment!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * As a companion named CREATOR, this satisfies the static CREATOR field that the Parcelable
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<PostPreview?> {
        override fun createFromParcel(parcel: Parcel): PostPreview {
            // Arguments follow constructor order. The !! reads match the non-null String
            // properties, which the writer never writes as null.
            return PostPreview(
                parcel.readString()!!,
                parcel.readString()!!,
                FlMetadata.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<Image>(PostPreview::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The count read here was written just before the items, so repeat consumes
                    // exactly that many PlayInfo records.
                    val size = parcel.readInt()
                    ArrayList<UserStatusDetailV2Response.PlayInfo>().apply {
                        repeat(size) {
                            add(UserStatusDetailV2Response.PlayInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }, if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<VoteOption>().apply {
                        repeat(size) {
                            add(VoteOption.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }, parcel.readString(),
                parcel.readParcelable<Image>(PostPreview::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    // Reached only when the presence flag is non-zero; the next int gives the
                    // value, and any non-zero int reads as true.
                    parcel.readInt() != 0
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                }
            )
        }

        /**
         * The Android framework uses this to allocate typed arrays; slots start as null, which the
         * nullable element type allows.
         */
        override fun newArray(size: Int): Array<PostPreview?> {
            return arrayOfNulls(size)
        }
    }
}
