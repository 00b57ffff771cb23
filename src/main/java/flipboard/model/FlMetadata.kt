/*
 * Parcelable holder of comment count, like state, like count and the users who liked it.
 * writeToParcel writes the fields in a fixed order and CREATOR reads them back in exactly that
 * order. The user list goes out as a count followed by each user's own writeToParcel output, and
 * is read back through User.CREATOR.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class FlMetadata(var commentCount: Int = 0,
                      var is_liked: Boolean = false,
                      var like_count: Int = 0,
                      var like_users:ArrayList<User> = ArrayList()) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(commentCount)
        // The Boolean is stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (is_liked) 1 else 0)
        parcel.writeInt(like_count)
        // This size prefix tells createFromParcel how many User entries follow. Without it the
        // user list could not be read back.
        parcel.writeInt(like_users.size)
        like_users.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FlMetadata> = object : Parcelable.Creator<FlMetadata> {
            override fun createFromParcel(parcel: Parcel): FlMetadata {
                // Reads must mirror the write order exactly (int, boolean-as-int, int, size,
                // users). Any reordering on one side shifts every later value.
                val int = parcel.readInt()
                val boolean = parcel.readInt() != 0
                val int2 = parcel.readInt()
                val size = parcel.readInt()
                val list = ArrayList<User>(size).apply {
                    repeat(size) {
                        add(User.CREATOR.createFromParcel(parcel))
                    }
                }
                return FlMetadata(int, boolean, int2, list)
            }

            override fun newArray(size: Int): Array<FlMetadata?> {
                return arrayOfNulls(size)
            }
        }
    }
}
