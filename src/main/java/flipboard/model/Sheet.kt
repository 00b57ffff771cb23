/*
 * Parcelable holder for a publisher application form, with every field defaulting to an empty
 * string or list. Thirteen strings and one typed list are written in declaration order. The
 * secondary Parcel constructor reads them back in that same order, and CREATOR delegates to it, so
 * adding or moving a field means changing the constructor's read list and writeToParcel at the
 * same position.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A publisher's application form: the publication (name, description, category, logo, cover
 * image, kind of media and content sources) and the contact person.
 */
data class Sheet(
        val address: String = "",
        val assetTier1: String = "",
        val company: String = "",
        val contactEmail: String = "",
        val contactor: String = "",
        val contentSources: List<ContentSource> = emptyList(),
        val job: String = "",
        val logo: String = "",
        val mediaType: String = "",
        val phone: String = "",
        val sheetCategory: String = "",
        val sheetDesc: String = "",
        val sheetName: String = "",
        val wechat: String = "") : Parcelable {

    /** Reads the fields in the order writeToParcel writes them. */
    constructor(input: Parcel) : this(
            input.readString() ?: "", input.readString() ?: "", input.readString() ?: "",
            input.readString() ?: "", input.readString() ?: "",
            input.createTypedArrayList(ContentSource.CREATOR) ?: emptyList(),
            input.readString() ?: "", input.readString() ?: "", input.readString() ?: "",
            input.readString() ?: "", input.readString() ?: "", input.readString() ?: "",
            input.readString() ?: "", input.readString() ?: "")

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address)
        out.writeString(assetTier1)
        out.writeString(company)
        out.writeString(contactEmail)
        out.writeString(contactor)
        // The typed list sits sixth, between contactor and job; the constructor reads it there
        // with ContentSource.CREATOR and falls back to an empty list if the parcel held null.
        out.writeTypedList(contentSources)
        out.writeString(job)
        out.writeString(logo)
        out.writeString(mediaType)
        out.writeString(phone)
        out.writeString(sheetCategory)
        out.writeString(sheetDesc)
        out.writeString(sheetName)
        out.writeString(wechat)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Sheet> {
        override fun createFromParcel(input: Parcel): Sheet = Sheet(input)

        override fun newArray(size: Int): Array<Sheet?> = arrayOfNulls(size)
    }
}
