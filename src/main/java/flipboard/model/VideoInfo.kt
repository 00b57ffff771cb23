/*
 * Describes a video resource that can be passed between Android components through a Parcel. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Strings are
 * written directly, and each nullable Int or Boolean is preceded by a 1/0 presence flag so that
 * null survives the round trip. CREATOR is what the framework uses to rebuild instances.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class VideoInfo(val url: String? = "",
                     val orientation: String? = "",
                     val width: Int? = 0,
                     val height: Int? = 0,
                     val audio_play: Boolean? = false,
                     val md5: String? = "") : Parcelable {

    /**
     * Each flag is read before its value. For example, a null width was written as a single 0, so
     * no second int is consumed and the next read belongs to height.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(orientation)
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        } else {
            parcel.writeInt(0)
        }
        if (audio_play != null) {
            parcel.writeInt(1)
            // The Boolean is stored as the int 1 or 0, and the constructor turns it back with !=
            // 0.
            parcel.writeInt(if (audio_play!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoInfo> {
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * A url that is null, empty, or only whitespace, such as "  ", counts as invalid.
     */
    fun isValid(): Boolean {
        return url != null && !url!!.isBlank()
    }
}
