/*
 * Carries the post details needed to draw and log a share card (author, text, images, hashtag,
 * vote options and participants) between activities as a Parcelable. writeToParcel and
 * createFromParcel must handle the fields in exactly the same order, because the parcel holds no
 * field names. Each nullable object, list or number is preceded by an int flag: 1 when present and
 * 0 when null. Lists then carry their size followed by each element.
 */
package flipboard.activities

import android.os.Parcel
import android.os.Parcelable
import flipboard.model.Hashtag
import flipboard.model.Image
import flipboard.model.User
import flipboard.model.VoteOption

data class SharePictureData(
    val statusId: String = "",
    val title: String = "",
    val name: String = "",
    val displayText: String = "",
    val headUrl: String = "",
    val userId: String = "",
    val imageUrlArray: ArrayList<Image>? = null,
    val hashtag: Hashtag? = null,
    val navFrom: String = "",
    val postType: String? = "",
    val options:ArrayList<VoteOption>? = ArrayList(),
    var participantCount:Int? = 0,
    var participants:ArrayList<User>? = ArrayList()
) : Parcelable {
    /**
     * The companion is named CREATOR so Android finds it as the static field that rebuilds
     * instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SharePictureData> {
        override fun createFromParcel(parcel: Parcel): SharePictureData {
            return SharePictureData(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                if (parcel.readInt() != 0) {
                    // For example, two images read as flag 1, size 2, then two parcelables. Flag 0
                    // yields null, not an empty list.
                    val size = parcel.readInt()
                    ArrayList<Image>(size).apply {
                        repeat(size) {
                            // The images were written with writeParcelable, so they are read back
                            // with readParcelable using this class's loader. The !! makes a null
                            // element fail the whole read.
                            add(parcel.readParcelable(SharePictureData::class.java.classLoader)!!)
                        }
                    }
                } else {
                    null
                },
                if (parcel.readInt() != 0) Hashtag.CREATOR.createFromParcel(parcel) else null,
                parcel.readString() ?: "",
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<VoteOption>(size).apply {
                        repeat(size) {
                            add(VoteOption.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                },
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<User>(size).apply {
                        repeat(size) {
                            add(User.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<SharePictureData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The six non-null strings come first, in the same order the constructor reads them.
        dest.writeString(statusId)
        dest.writeString(title)
        dest.writeString(name)
        dest.writeString(displayText)
        dest.writeString(headUrl)
        dest.writeString(userId)
        if (imageUrlArray != null) {
            dest.writeInt(1) // 表明列表存在
            dest.writeInt(imageUrlArray.size)
            // writeParcelable also records each image's class, which readParcelable needs to pick
            // the right creator.
            imageUrlArray.forEach { image ->
                dest.writeParcelable(image, flags)
            }
        } else {
            dest.writeInt(0) // 表明列表为空
        }
        if (hashtag != null) {
            dest.writeInt(1) // 表明对象存在
            // The hashtag is written without a class header to match the direct Hashtag.CREATOR
            // read.
            hashtag.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0) // 表明对象为空
        }
        dest.writeString(navFrom)
        dest.writeString(postType)
        if (options != null) {
            dest.writeInt(1)
            dest.writeInt(options.size)
            // Vote options are written inline, so the reader builds them with VoteOption.CREATOR
            // in the same count.
            options.forEach { voteOption ->
                voteOption.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        // The property is copied into a local because Kotlin cannot smart-cast a var property.
        // Reading it once also keeps the flag and the value consistent.
        val participantCount = this.participantCount
        if (participantCount != null) {
            dest.writeInt(1)
            dest.writeInt(participantCount)
        } else {
            dest.writeInt(0)
        }
        // Same local copy as above, so the size and the elements come from one list reference.
        val participants = this.participants
        if (participants != null) {
            dest.writeInt(1)
            dest.writeInt(participants.size)
            participants.forEach { participant ->
                participant.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }
}
