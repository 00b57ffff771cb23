/*
 * Packs the data for sharing a vote post into a Parcel and reads it back: a status id, title, post
 * preview, optional comment author and comment text, and an optional hashtag.
 */
package flipboard.activities

import android.os.Parcel
import android.os.Parcelable
import flipboard.model.Hashtag
import flipboard.model.PostPreview

data class ShareVotePostData(
        val statusId:String="",
        val title:String="",
        val preview:PostPreview = PostPreview(),
        val commentAuthor:String?="",
        val comment:String?="",
        val hashtag:Hashtag? = null
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of the fields here is the layout of the parcel. createFromParcel must read the
     * same fields in the same order, or every field after the first mismatch is read wrong.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(statusId)
            writeString(title)
            preview.writeToParcel(this,0)
            writeString(commentAuthor)
            writeString(comment)
            // 1 marks a hashtag that follows, 0 marks none
            hashtag?.run {
                writeInt(1)
                writeToParcel(parcel,0)
            }?:writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareVotePostData> = Creator()
    }

    class Creator : Parcelable.Creator<ShareVotePostData> {
        override fun createFromParcel(parcel: Parcel): ShareVotePostData {
            parcel.run {
                // Reads the fields in the order they were written. The two non-null string reads
                // rely on statusId and title being non-null properties, so the writer never stores
                // null for them.
                return ShareVotePostData(
                        readString()!!,
                        readString()!!,
                        PostPreview.CREATOR.createFromParcel(this),
                        readString(),
                        readString(),
                        if(readInt() != 0) Hashtag.CREATOR.createFromParcel(this) else null
                )
            }
        }

        override fun newArray(size: Int): Array<ShareVotePostData?> {
            return arrayOfNulls(size)
        }

    }
}
