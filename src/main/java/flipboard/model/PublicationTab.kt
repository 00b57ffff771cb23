/*
 * Holds a tab's display name and id, and lets a tab be passed through an Android Parcel or by Java
 * serialization.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class PublicationTab(
        val displayName: String = "",
        val id: String = "") : Parcelable, Serializable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublicationTab> = object : Parcelable.Creator<PublicationTab> {

            // Reads the two strings back in the order writeToParcel wrote them, so swapping either
            // side would swap name and id; a null string throws.
            override fun createFromParcel(source: Parcel): PublicationTab {
                return PublicationTab(
                        source.readString()!!,
                        source.readString()!!)
            }

            override fun newArray(size: Int): Array<PublicationTab?> {
                return arrayOfNulls(size)
            }
        }
    }
}
