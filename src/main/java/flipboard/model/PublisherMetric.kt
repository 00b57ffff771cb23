/*
 * Carries eighteen integer publisher counters and makes them Parcelable. writeToParcel writes each
 * field in declaration order, and Creator rebuilds the object by reading the same ints back into
 * the constructor in that order, so both lists must change together. CREATOR is what Android looks
 * up to unparcel it.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class PublisherMetric(val article_day_incr: Int, val article_latest: Int, val article_month_incr: Int, val comment_latest: Int,
                           val like_day_incr: Int, val like_latest: Int, val like_month_incr: Int, val read_day_incr: Int,
                           val read_latest: Int, val read_month_incr: Int, val read_total: Int, val share_day_incr: Int,
                           val share_latest: Int, val share_month_incr: Int, val subscribe_day_incr: Int, val subscribe_latest: Int,
                           val subscribe_month_incr: Int, val subscribe_total: Int) : Parcelable {

    /**
     * Always 0, since only plain ints are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is unused; a Parcel carries no field names, so position alone identifies each value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(article_day_incr)
        dest.writeInt(article_latest)
        dest.writeInt(article_month_incr)
        dest.writeInt(comment_latest)
        dest.writeInt(like_day_incr)
        dest.writeInt(like_latest)
        dest.writeInt(like_month_incr)
        dest.writeInt(read_day_incr)
        dest.writeInt(read_latest)
        dest.writeInt(read_month_incr)
        dest.writeInt(read_total)
        dest.writeInt(share_day_incr)
        dest.writeInt(share_latest)
        dest.writeInt(share_month_incr)
        dest.writeInt(subscribe_day_incr)
        dest.writeInt(subscribe_latest)
        dest.writeInt(subscribe_month_incr)
        dest.writeInt(subscribe_total)
    }

    class Creator : Parcelable.Creator<PublisherMetric> {
        override fun createFromParcel(`in`: Parcel): PublisherMetric {
            // Arguments are evaluated left to right, so the first readInt fills article_day_incr;
            // a misaligned read would silently shift values, as every field is Int.
            return PublisherMetric(`in`.readInt(), `in`.readInt(), `in`.readInt(),
                    `in`.readInt(), `in`.readInt(), `in`.readInt(),
                    `in`.readInt(), `in`.readInt(), `in`.readInt(),
                    `in`.readInt(), `in`.readInt(), `in`.readInt(),
                    `in`.readInt(), `in`.readInt(), `in`.readInt(),
                    `in`.readInt(), `in`.readInt(), `in`.readInt())
        }

        override fun newArray(size: Int): Array<PublisherMetric?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Needed so CREATOR is a static Java field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PublisherMetric> = Creator()
    }

}
