/*
 * Carries a store tab filter's count, id, name, display tab and two timestamps, and converts it to
 * and from an Android Parcel. writeToParcel and CREATOR must agree on field order.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class StoreTabFilter(
    val count: Int,
    val createdAt: String? = "",
    val displayTab: String? = "",
    val id: String? = "",
    val name: String? = "",
    val updatedAt: String? = ""
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Fields are written in constructor order, so createFromParcel must read them in exactly this
     * sequence or values shift into the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.count)
        dest.writeString(this.createdAt)
        dest.writeString(this.displayTab)
        dest.writeString(this.id)
        dest.writeString(this.name)
        dest.writeString(this.updatedAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreTabFilter> = object : Parcelable.Creator<StoreTabFilter> {
            // A null string written earlier is read back as null, not as the constructor default.
            override fun createFromParcel(source: Parcel): StoreTabFilter {
                return StoreTabFilter(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<StoreTabFilter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
