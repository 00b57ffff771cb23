/*
 * Holds a user's avatar, name and four counts, and implements Parcelable so a user can be passed
 * inside a Bundle or Intent.
 */
package flipboard.activities

import android.os.Parcel
import android.os.Parcelable

data class RegularUser(val avatar: String,
                       val name: String,
                       val articleCount: Int,
                       val magazineCount: Int,
                       val subscriptionCount: Int,
                       val likeCount: Int) : Parcelable {

    /**
     * Reads fields in the same order that writeToParcel writes them, two strings then four ints.
     * Changing either order without the other would mix up the fields.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatar)
        writeString(name)
        writeInt(articleCount)
        writeInt(magazineCount)
        writeInt(subscriptionCount)
        writeInt(likeCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegularUser> = object : Parcelable.Creator<RegularUser> {
            override fun createFromParcel(source: Parcel): RegularUser = RegularUser(source)
            override fun newArray(size: Int): Array<RegularUser?> = arrayOfNulls(size)
        }
    }
}
