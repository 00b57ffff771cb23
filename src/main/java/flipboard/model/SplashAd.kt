/*
 * Holds one splash-screen ad and lets it be passed between Android components through a Parcel.
 * The check methods compare type, background and ad_id with the string constants in
 * SplashAdModel.kt, and asset picks the ad's media URL. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in exactly the same order. Each nullable number, boolean or nested object
 * is written as an int flag (1 present, 0 null), followed by the value only when it is present.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable

data class SplashAd(
    val actionURL: ActionURL,
    val ad_id: String,
    @JvmField val ad_slot: String,
    val type: String, //spimage表示是图片广告 spvideo表示是视频广告 web表示自定义H5
    val display: String?,
    val status: String,
    val inlineImage: Image?,
    val start_date: Long?,
    val end_date: Long?,
    /**控制广告Logo样式*/
    val ad_icon_style: String? = "",
    val duration: Int?,
    val percentage: Float?,
    val click_tracking_urls: List<String>?,
    val impression_tracking_urls: List<String>?,
    val video_info: VideoInfo? = VideoInfo(),
    val impression_id: String? = "",
    val web: WebInfo? = WebInfo(),
    /**限制广告比例是否可裁剪  crop可裁剪 scale不可裁剪，可选值：["", "crop","scale"]*/
    val background: String? ="",
    /**控制Go倒计时Logo样式*/
    val ad_logo_style: String? = "",
    val ad_go_text: String? = "",
    val ad_go_animation: Boolean? = false,
    val ad_go_animation_dict: SplashAnimationDict? = SplashAnimationDict("", "", "", ""))
    : Parcelable {
    /**
     * asset：ad资源url，优先取视频url，没有时取图片url
     * */
    val asset: String?
        get() {
            // The video URL wins. The image's medium URL is used only when video_info or its url
            // is null, and the result is null when both are absent.
            return video_info?.url ?: inlineImage?.mediumURL
        }
    //background为AD_SCALE时广告比例不可裁剪
    fun isScaleAd():Boolean{
        return background == AD_SCALE
    }

    //background为AD_CROP时广告可被裁剪
    fun isCropAd():Boolean{
        return background == AD_CROP
    }

    //是否是视频广告
    fun isVideoAd():Boolean{
        return type == SPLASH_VIDEO_AD
    }

    //是否是自定义H5广告
    fun isWebAd():Boolean{
        return type == SPLASH_WEB_AD;
    }

    fun isNoAd(): Boolean {
        // An ad_id equal to SPLASH_AD_NO_AD_ID ("0") marks an entry that carries no ad, even
        // though the object is otherwise filled in.
        return ad_id == SPLASH_AD_NO_AD_ID
    }

    /**
     * Returns 0 because no file descriptors are written by writeToParcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in createFromParcel. A new field must go in the same
     * position in both, or every later field is read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(actionURL)
        parcel.writeString(ad_id)
        parcel.writeString(ad_slot)
        parcel.writeString(type)
        parcel.writeString(display)
        parcel.writeString(status)
        parcel.writeParcelable(inlineImage, flags)
        // Parcel has no nullable long, so a flag comes first. For example, start_date = null
        // writes only 0, and the reader sees 0 and skips readLong.
        if (start_date != null) {
            parcel.writeInt(1)
            parcel.writeLong(start_date)
        } else {
            parcel.writeInt(0)
        }
        if (end_date != null) {
            parcel.writeInt(1)
            parcel.writeLong(end_date)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(ad_icon_style)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        } else {
            parcel.writeInt(0)
        }
        if (percentage != null) {
            parcel.writeInt(1)
            parcel.writeFloat(percentage)
        } else {
            parcel.writeInt(0)
        }
        // A null list is written so that createStringArrayList gives null back, so no flag is
        // needed here.
        parcel.writeStringList(click_tracking_urls)
        parcel.writeStringList(impression_tracking_urls)
        if (video_info != null) {
            parcel.writeInt(1)
            // The nested object is written inline with flags 0 instead of through writeParcelable.
            // The reader therefore calls VideoInfo.CREATOR directly and no class name is stored.
            video_info.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(impression_id)
        if (web != null) {
            parcel.writeInt(1)
            web.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(background)
        parcel.writeString(ad_logo_style)
        parcel.writeString(ad_go_text)
        if (ad_go_animation != null) {
            parcel.writeInt(1)
            // A Boolean? takes two ints. true gives 1,1, false gives 1,0, and null gives a single
            // 0.
            parcel.writeInt(if (ad_go_animation) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (ad_go_animation_dict != null) {
            parcel.writeInt(1)
            ad_go_animation_dict.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SplashAd> {
            // The string fields that are non-null in the constructor are unwrapped with !!. A
            // parcel holding null in one of those positions throws NullPointerException.
            override fun createFromParcel(parcel: Parcel): SplashAd {
                return SplashAd(
                    parcel.readSerializable() as ActionURL,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readParcelable<Image>(SplashAd::class.java.classLoader),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readFloat() else null,
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    if (parcel.readInt() != 0) VideoInfo.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) WebInfo.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) SplashAnimationDict.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<SplashAd?> {
                // Gives an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}
