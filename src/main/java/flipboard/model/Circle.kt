/*
 * Describes a circle and lets it travel between Android components as a Parcelable. A Parcel
 * stores no field names, so the Parcel constructor must read the ten fields in the same order and
 * with the same types that writeToParcel writes them. Android rebuilds instances through CREATOR.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class Circle(
    val __v: Int = 0,
    val articleEstimates: Int = 0,
    val cover: String = "",
    val createdAt: String = "",
    val description: String = "",
    val id: String = "",
    val influencerEstimates: Int = 0,
    val name: String = "",
    val status: String = "",
    val updatedAt: String = ""
) : Parcelable {
    /**
     * Each string is read with !!, so a null string in the parcel throws. writeToParcel only
     * writes the non-null String properties.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    /**
     * The contents hold no file descriptors, so no flag bits are reported.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
        writeInt(__v)
        writeInt(articleEstimates)
        writeString(cover)
        writeString(createdAt)
        writeString(description)
        writeString(id)
        writeInt(influencerEstimates)
        writeString(name)
        writeString(status)
        writeString(updatedAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Circle> = object : Parcelable.Creator<Circle> {
            override fun createFromParcel(source: android.os.Parcel): Circle = Circle(source)
            override fun newArray(size: Int): Array<Circle?> = arrayOfNulls(size)
        }
    }
}
