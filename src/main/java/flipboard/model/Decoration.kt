/*
 * Holds an image, name and image text, each defaulting to empty, and lets Android write them into
 * a Parcel and rebuild them through CREATOR.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class Decoration(val image: String = "",
                      val name: String = "",
                      val image_text:String = ""):Parcelable{
    /**
     * Reads the strings in the same order that writeToParcel writes them, so changing either order
     * swaps fields, and a null read throws.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(image)
        writeString(name)
        writeString(image_text)
    }

    override fun describeContents(): Int {
    return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Decoration> {
            override fun createFromParcel(source: Parcel): Decoration = Decoration(source)
            override fun newArray(size: Int): Array<Decoration?> = arrayOfNulls(size)
        }
    }

}
