/*
 * Holds a publication author's profile as an immutable data class; every field defaults to an
 * empty string, so an absent value reads as empty rather than null.
 */
package flipboard.model

data class PublicationAuthor(
    /**
     * 作者描述
     */
    val description: String = "",
    /**
     * 作者展示名
     */
    val displayName: String = "",
    /**
     * 头像url
     */
    val imageUrl: String = "",
    /**
     * 个人简介
     */
    val introduction: String = "",
    /**
     * 用户名
     */
    val screenName: String = "",
    /**
     * 用户id
     */
    val userid: String = "",
    /**
     * 用户认证类型
     */
    val verifiedType: String = ""
)
