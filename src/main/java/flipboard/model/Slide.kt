/*
 * Holds one slide's text fields, links and three lists, and turns it into an Android Parcel and
 * back. writeToParcel writes every field in declaration order and puts each list's size before its
 * entries. Creator reads the fields in exactly that order. Any added or reordered field must
 * therefore change both sides together, or later reads will pick up the wrong bytes.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class Slide(
    val articleCoverImage: String = "",
    val articleTitle: String = "",
    val articleUrl: String = "",
    val attachments: List<Attachments> = ArrayList(),
    val deepLink: String = "",
    val displayText: String = "",
    val images: List<Image> = ArrayList(),
    val openUrl: String = "",
    val playInfoList: List<UserStatusDetailV2Response.PlayInfo> = ArrayList(),
    val title: String = "",
    val type: String = "",
    val videoId: String = "",
) : Parcelable {
    /**
     * Attachments and play info entries write their own fields inline with flags 0. Images go
     * through writeParcelable, which also records each entry's class so that readParcelable can
     * rebuild it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(articleCoverImage)
        parcel.writeString(articleTitle)
        parcel.writeString(articleUrl)
        parcel.writeInt(attachments.size)
        attachments.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(deepLink)
        parcel.writeString(displayText)
        parcel.writeInt(images.size)
        images.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeString(openUrl)
        parcel.writeInt(playInfoList.size)
        playInfoList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(videoId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Slide> {
        override fun createFromParcel(parcel: Parcel): Slide {
            // Each readString is followed by !!, so a null in a string slot throws instead of
            // reaching a non-null field.
            return Slide(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ArrayList<Attachments>().apply {
                    // The size written first drives the loop. For example, 2 attachments write 2
                    // and then two entries, and this reads two back; a size of 0 gives an empty
                    // list.
                    repeat(parcel.readInt()) {
                        add(Attachments.CREATOR.createFromParcel(parcel) as Attachments)
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                // entries may be null, as the parcel gives them
                @Suppress("UNCHECKED_CAST")
                (ArrayList<Image?>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readParcelable<Image>(Slide::class.java.classLoader))
                    }
                } as List<Image>),
                parcel.readString()!!,
                ArrayList<UserStatusDetailV2Response.PlayInfo>().apply {
                    repeat(parcel.readInt()) {
                        add(UserStatusDetailV2Response.PlayInfo.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<Slide?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Slide> = Creator()
    }
}
