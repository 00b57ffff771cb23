/*
 * Carries a badge's texts, score, threshold, total and expiry so Android can pass it between
 * components: writeToParcel writes the seven fields in a fixed order and CREATOR rebuilds them.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeData(val desc:String?="", val instruction:String?="",
                     val score:Int, val threshold:Int, val title:String? = "",
                     val total:Int, val expiredAt:Long):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(instruction)
        parcel.writeInt(score)
        parcel.writeInt(threshold)
        parcel.writeString(title)
        parcel.writeInt(total)
        parcel.writeLong(expiredAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BadgeData> {
        override fun createFromParcel(parcel: Parcel): BadgeData {
            // Reads follow the write order exactly; reordering either side would silently assign
            // values to the wrong fields.
            return BadgeData(parcel.readString(),parcel.readString(),parcel.readInt(),parcel.readInt(),parcel.readString(),
                    parcel.readInt(),parcel.readLong())
        }

        override fun newArray(size: Int): Array<BadgeData?> {
            return arrayOfNulls(size)
        }
    }
}
