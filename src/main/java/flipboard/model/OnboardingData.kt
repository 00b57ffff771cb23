/*
 * Holds an onboarding payload (a code, default recommended sections, hashtags, keywords and a time
 * value) and writes and reads it through Android's Parcel by hand. OnboardingData.writeToParcel
 * writes code, then each list as a count followed by every element's own writeToParcel output,
 * then time. CREATOR.createFromParcel reads the same values back in the same order, handing each
 * element to the nested type's CREATOR. Every reader must consume exactly what its writer
 * produced, field by field, or all later reads in the parcel shift.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class OnboardingData(
        val code: Int,
        val defaultRecSections: MutableList<Section>,
        val hashtags: MutableList<Hashtag>,
        val keywords: MutableList<Keyword>,
        val time: Int
) : Parcelable {

    /**
     * isFollow is the only mutable field and defaults to true.
     */
    data class Section constructor(
            val description: String = "",
            val image: String = "",
            val remoteid: String = "",
            val title: String = "",
            var isFollow: Boolean = true
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(description)
            parcel.writeString(image)
            parcel.writeString(remoteid)
            parcel.writeString(title)
            // The flag is stored as an int, and createFromParcel treats any non-zero value as
            // true.
            parcel.writeInt(if (isFollow) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
                // Reads four strings in the order they were written; the !! assertions match the
                // non-null String fields.
                override fun createFromParcel(parcel: Parcel): Section = Section(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0)
                override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * sections may be null but defaults to an empty list, so the marker below separates the two
     * cases.
     */
    data class Keyword constructor(
            val displayName: String = "",
            val imageURL: String = "",
            val recName: MutableList<String>,
            val recName2nd: MutableList<String>,
            val sections: MutableList<Section>? = mutableListOf()
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(displayName)
            parcel.writeString(imageURL)
            parcel.writeStringList(recName)
            parcel.writeStringList(recName2nd)
            // A null list is written as a single 0. A present list is written as 1, then its size,
            // then each Section inline, so two sections become 1, 2, section, section.
            if (sections != null) {
                parcel.writeInt(1)
                parcel.writeInt(sections.size)
                sections.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<Keyword> = object : Parcelable.Creator<Keyword> {
                override fun createFromParcel(parcel: Parcel): Keyword = Keyword(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!,
                        // a non-zero marker precedes the sections list when it is present
                        if (parcel.readInt() != 0) {
                            // Reading exactly size sections leaves the parcel positioned at the
                            // next Keyword or field; the size also presizes the ArrayList.
                            val size = parcel.readInt()
                            ArrayList<Section>(size).apply {
                                for (i in 0 until size)
                                    add(Section.CREATOR.createFromParcel(parcel))
                            }
                        } else null)
                override fun newArray(size: Int): Array<Keyword?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Shares the OnboardingCircleData type with OnboardingCircleHead, and adds the Parcelable
     * support that the head type lacks.
     */
    data class Hashtag constructor(
            val acceptArticleStatus: Boolean,
            val acceptImageStatus: Boolean,
            val createdAt: Long = 0,
            val description: String = "",
            val displayName: String = "",
            val feedId: String = "",
            val flMemberCount: Int = 0,
            val hashtagId: String = "",
            val isPublic: Boolean,
            val lastPostAt: Long = 0,
            val logoImage: String = "",
            val name: String = "",
            val sectionId: String = "",
            val status: String = "",
            val updatedAt: Long = 0,
            val userLogo: MutableList<String>,
            var isChecked: Boolean
    ) : OnboardingCircleData, Parcelable {

        /**
         * All 17 fields are written in declaration order; the three plain booleans and isChecked
         * go out as ints of 1 or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (acceptArticleStatus) 1 else 0)
            parcel.writeInt(if (acceptImageStatus) 1 else 0)
            parcel.writeLong(createdAt)
            parcel.writeString(description)
            parcel.writeString(displayName)
            parcel.writeString(feedId)
            parcel.writeInt(flMemberCount)
            parcel.writeString(hashtagId)
            parcel.writeInt(if (isPublic) 1 else 0)
            parcel.writeLong(lastPostAt)
            parcel.writeString(logoImage)
            parcel.writeString(name)
            parcel.writeString(sectionId)
            parcel.writeString(status)
            parcel.writeLong(updatedAt)
            parcel.writeStringList(userLogo)
            parcel.writeInt(if (isChecked) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<Hashtag> = object : Parcelable.Creator<Hashtag> {
                // Constructor arguments are positional, so this read sequence must match
                // writeToParcel exactly; swapping two readString calls would silently exchange
                // values such as description and displayName.
                override fun createFromParcel(parcel: Parcel): Hashtag = Hashtag(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.createStringArrayList()!!,
                        parcel.readInt() != 0)
                override fun newArray(size: Int): Array<Hashtag?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Has no fields and is not Parcelable, so it never passes through these parcel methods.
     */
    class OnboardingCircleHead : OnboardingCircleData

    /**
     * The layout is code, then a count followed by the sections, the same for hashtags and
     * keywords, and finally time.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        with(parcel) {
            // code
            writeInt(code)
            // defaultRecSections
            writeInt(defaultRecSections.size)
            defaultRecSections.forEach {
                // Nested writers get 0 for flags; none of the shown writeToParcel methods reads
                // its flags argument.
                it.writeToParcel(this, 0)
            }
            // hashtags
            writeInt(hashtags.size)
            hashtags.forEach {
                it.writeToParcel(this, 0)
            }
            // keywords
            writeInt(keywords.size)
            keywords.forEach {
                it.writeToParcel(this, 0)
            }
            // time
            writeInt(time)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OnboardingData> {
        override fun createFromParcel(parcel: Parcel): OnboardingData {
            val code = parcel.readInt()

            // A count of 0 leaves the list empty, so empty lists round-trip as empty, not null.
            val defaultRecSections = mutableListOf<Section>().apply {
                val size = parcel.readInt()
                for (i in 0 until size)
                    add(Section.CREATOR.createFromParcel(parcel))
            }

            val hashtags = mutableListOf<Hashtag>().apply {
                val size = parcel.readInt()
                for (i in 0 until size)
                    add(Hashtag.CREATOR.createFromParcel(parcel))
            }

            val keywords = mutableListOf<Keyword>().apply {
                val size = parcel.readInt()
                for (i in 0 until size)
                    add(Keyword.CREATOR.createFromParcel(parcel))
            }

            // time is read last because it was written after all three lists.
            val time = parcel.readInt()

            return OnboardingData(code, defaultRecSections, hashtags, keywords, time)
        }

        /**
         * Returns an array of nulls; the framework fills it.
         */
        override fun newArray(size: Int): Array<OnboardingData?> {
            return arrayOfNulls(size)
        }
    }
}
