/*
 * Holds a web resource's md5, size, URL and local file path, and lets Android pass it between
 * components through a Parcel. writeToParcel and createFromParcel must handle the fields in the
 * same order: md5, a presence flag and then size, url, filePath.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * filePath is the only var, so it can be set after the object is built.
 */
data class WebInfo(val md5: String? = "", val size: Long? = 0, val url: String? = "", var filePath: String? = "") : Parcelable {
  companion object CREATOR : Parcelable.Creator<WebInfo> {
    override fun createFromParcel(parcel: Parcel): WebInfo {
      // The int read before size restores a null size: 0 means no long follows, so null survives
      // the round trip instead of turning into 0.
      return WebInfo(parcel.readString(), if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readString(), parcel.readString())
    }

    override fun newArray(size: Int): Array<WebInfo?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(md5)
    if (size != null) {
      parcel.writeInt(1)
      parcel.writeLong(size)
    } else {
      parcel.writeInt(0)
    }
    parcel.writeString(url)
    parcel.writeString(filePath)
  }
}
