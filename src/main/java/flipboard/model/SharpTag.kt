package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A sharp tag (#tag): its name, description, how many people and posts use it, the hashtags it
 * belongs to and who created it.
 */
data class SharpTag(
        val name: String = "",
        val description: String? = null,
        val userCount: Int = 0,
        val postCount: Int = 0,
        val hashtags: List<Hashtag>? = null,
        val creatorObj: User? = null) : Parcelable {

    override fun describeContents(): Int = 0

    /** Written in constructor order; createFromParcel reads back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(userCount)
        dest.writeInt(postCount)
        dest.writeTypedList(hashtags)
        dest.writeParcelable(creatorObj, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SharpTag> {
            override fun createFromParcel(source: Parcel): SharpTag =
                    SharpTag(source.readString() ?: "", source.readString(), source.readInt(), source.readInt(),
                            source.createTypedArrayList(Hashtag.CREATOR),
                            source.readParcelable(User::class.java.classLoader))

            override fun newArray(size: Int): Array<SharpTag?> = arrayOfNulls(size)
        }
    }
}
