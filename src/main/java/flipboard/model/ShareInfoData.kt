/*
 * Share actions pass this between components as a Parcelable. Its nested values use three
 * encodings: ShareInfoAuthor is written inline by its own writeToParcel, slides as a typed list,
 * and theme as a Parcelable with its class name. A read and a write that disagree on position
 * misread every later field, so the two must change together.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The publication (magazine issue) a share action shares: what its share card shows.
 */
data class ShareInfoData(
        var _id: String = "",
        var author: ShareInfoAuthor,
        var barCode: String = "",
        var cover: String = "",
        var circleId: String = "",
        var issueNumber: Int = 0,
        var slides: MutableList<Slide> = mutableListOf(),
        var theme: Theme,
        var title: String = "",
        var hashtag: String = "") : Parcelable {

    override fun describeContents(): Int = 0

    /** Written in constructor order; createFromParcel reads back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        // Written without a class name or null marker, so it can only be read back with
        // ShareInfoAuthor.CREATOR directly, as createFromParcel does; author is non-null, so there
        // is always something to write.
        author.writeToParcel(dest, 0)
        dest.writeString(barCode)
        dest.writeString(cover)
        dest.writeString(circleId)
        dest.writeInt(issueNumber)
        dest.writeTypedList(slides)
        // theme is non-null, so a parcel written here always carries one and the !! in
        // createFromParcel holds for it.
        dest.writeParcelable(theme, flags)
        dest.writeString(title)
        dest.writeString(hashtag)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareInfoData> {
            // The ?: "" fallbacks matter only for parcels holding null strings; this class never
            // writes one, since its string fields are non-null.
            override fun createFromParcel(source: Parcel): ShareInfoData =
                    ShareInfoData(
                            source.readString() ?: "",
                            ShareInfoAuthor.CREATOR.createFromParcel(source),
                            source.readString() ?: "",
                            source.readString() ?: "",
                            source.readString() ?: "",
                            source.readInt(),
                            source.createTypedArrayList(Slide.CREATOR) ?: mutableListOf(),
                            source.readParcelable(Theme::class.java.classLoader)!!,
                            source.readString() ?: "",
                            source.readString() ?: "")

            override fun newArray(size: Int): Array<ShareInfoData?> = arrayOfNulls(size)
        }
    }
}
