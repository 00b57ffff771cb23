/*
 * Nested data classes describe one user's status post as returned in a response, together with the
 * user, permissions and interaction counts. Every property has a default, so any object can be
 * built without arguments and missing values fall back to empty strings, zeros, false or empty
 * lists. Only PlayInfo is Parcelable. Its secondary constructor reads fields in the same fixed
 * order that writeToParcel writes them, so the two must change together.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Top-level holder. Nested objects default to freshly built empty instances, so user and
 * userStatus are never null when constructed from Kotlin.
 */
data class UserStatusDetailV2Response(
    val code: Int = 0,
    val success: Boolean = false,
    val time: Long = 0L,
    val user: User = User(),
    val userStatus: UserStatus = UserStatus(),
    val permissions: List<String> = ArrayList(),
) {

    /**
     * Every field except url is nullable with an empty-string default. url is a non-null var, so
     * it can be reassigned after construction.
     */
    data class Attachment(
            val contentType: String? = "",
            val description: String? = "",
            val image: String? = "",
            val title: String? = "",
            var url: String = "",
            val deepLink: String? = "",
    )

    /**
     * keywords and selfCommentaries are typed as ArrayList rather than List, so callers can mutate
     * them. stickyForUser is the only var here.
     */
    data class UserStatus(
            val __v: Int = 0,
            val attachments: List<Attachment> = ArrayList(),
            val createdAt: String = "",
            val displayText: String = "",
            val hashtags: List<Hashtag> = ArrayList(),
            val id: String = "",
            val isCopiedFromFlipboard: Boolean = false,
            val jobId: String = "",
            val postedAt: String = "",
            val previews: List<PostPreview> = ArrayList(),
            val rawText: String = "",
            val status: String = "",
            val uid: Long = 0L,
            val updatedAt: String = "",
            val isPromoted2Homefeed: Boolean = false,
            val isPromoted2Hashtags: Boolean = false,
            val statusInteractiveData: StatusInteractiveData = StatusInteractiveData(),
            val keywords: ArrayList<String> = ArrayList(),
            val title: String = "",
            val isOriginal: Boolean = false,
            var stickyForUser: Boolean = false,
            val price: Float = 0.0f,
            val selfCommentaries: ArrayList<CommentariesItem> = ArrayList(),
    )

    /**
     * Every field is a var, so counts and like state can be changed on an existing instance
     * without copying it.
     */
    data class StatusInteractiveData(
            var commentCount: Int = 0,
            var ctr: String = "",
            var display: Int = 0,
            var displayV2: Int = 0,
            var enter: Int = 0,
            var is_liked: Boolean = false,
            var like_count: Int = 0,
            var like_users: ArrayList<User> = ArrayList(),
            var participantCount: Int = 0,
            var participants: ArrayList<User> = ArrayList(),
    )


    /**
     * Holds stream metadata. Its 19 properties are parceled as strings, ints and one long.
     */
    data class PlayInfo(
            val bitrate: String = "",
            val creationTime: String = "",
            val definition: String = "",
            val duration: String = "",
            val encrypt: Int = 0,
            val format: String = "",
            val fps: String = "",
            val height: Int = 0,
            val jobId: String = "",
            val label: String = "",
            val modificationTime: String = "",
            val narrowBandType: String = "",
            val playURL: String = "",
            val preprocessStatus: String = "",
            val size: Long = 0L,
            val specification: String = "",
            val status: String = "",
            val streamType: String = "",
            val width: Int = 0
    ) : Parcelable {
        // Reads values positionally in exactly the order writeToParcel writes them. Each string is
        // asserted non-null with !!, so a parcel holding a null string throws NullPointerException
        // here. For example, if size (the 15th value) were written as an Int but read with
        // readLong, every later field would be misread.
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()) {
        }

        // Write order defines the parcel layout. Adding, removing or reordering a field here needs
        // the same change in the constructor above.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(bitrate)
            parcel.writeString(creationTime)
            parcel.writeString(definition)
            parcel.writeString(duration)
            parcel.writeInt(encrypt)
            parcel.writeString(format)
            parcel.writeString(fps)
            parcel.writeInt(height)
            parcel.writeString(jobId)
            parcel.writeString(label)
            parcel.writeString(modificationTime)
            parcel.writeString(narrowBandType)
            parcel.writeString(playURL)
            parcel.writeString(preprocessStatus)
            // size is the only Long and must stay paired with readLong in the constructor.
            parcel.writeLong(size)
            parcel.writeString(specification)
            parcel.writeString(status)
            parcel.writeString(streamType)
            parcel.writeInt(width)
        }

        // Zero means the parcel carries no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        // The companion is named CREATOR so Android's Parcelable machinery can find it as a static
        // field.
        companion object CREATOR : Parcelable.Creator<PlayInfo> {
            override fun createFromParcel(parcel: Parcel): PlayInfo {
                return PlayInfo(parcel)
            }

            /**
             * Returns an array of the requested length with every slot null, for the framework to
             * fill.
             */
            override fun newArray(size: Int): Array<PlayInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
