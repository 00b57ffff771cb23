/*
 * Labels a group as normal, all-image with a good picture, or all-image with none good.
 */
package flipboard.util

enum class GetBestGroupType {
    /** 常规的 */
    TYPE_NORMAL_BEST_GROUP,

    /** 全是图片的组，但是有一张比较好看的 */
    TYPE_HAS_GOOD_PICTURE_GROUP,

    /** 全是图片的组，但都不好看 */
    TYPE_ALL_BAD_PICTURE_GROUP
}
