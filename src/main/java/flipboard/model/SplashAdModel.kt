/*
 * String constants that SplashAd compares its type, background and ad_id against.
 */
package flipboard.model

const val SPLASH_AD_NO_AD_ID = "0" //无广告

const val SPLASH_IMAGE_AD = "spimage" //图片广告

const val SPLASH_VIDEO_AD = "spvideo" //视频广告

const val SPLASH_WEB_AD = "web" //自定义H5广告

const val AD_CROP = "crop"
const val AD_SCALE = "scale"
