/*
 * Models a user's profile and activity counts for status views. Strings default to empty and
 * counters to zero; fscore and the follower, status and like counts have private setters.
 */
package flipboard.model.userstatus

import flipboard.model.Decoration
import flipboard.service.FlipboardManager

class User : BaseUserStatusInterface {
    /** 作者描述 */
    val description = ""
    /** 作者展示名 */
    val displayName = ""
    /** 作者头像资源地址 */
    val imageUrl = ""
    /** 作者个人简介 */
    val introduction = ""
    /** 用户名 */
    val screenName = ""
    /** 用户ID */
    val userid = ""
    /** vip类型 */
    val verifiedType = ""
    /** vip装饰 */
    val decorations: ArrayList<Decoration> = arrayListOf()
    /** intro作者标识 */
    var isIntroducer = false
    /** 用户的fscore */
    var fscore: Int = 0
        private set
    /** 他关注的人数 */
    var followCount: Int = 0
    /** 他的粉丝数 */
    var followersCount: Int = 0
        private set
    /** 他发的帖子数 */
    var statusesCount: Int = 0
        private set
    /** 他喜欢的人数 */
    var likesCount: Int = 0
        private set
    /** 这个用户注册的时间距离现在有多少天 */
    var accountCreatedBetweenDays: Int = 0

    var activeHashtags = ArrayList<Hashtag>()
        set

    var taglist = ArrayList<String>()

    /** 返回是否为当前登录用户 */
    fun isMySelf(): Boolean {
        // Plain string equality with the logged-in user's uid, read from FlipboardManager.instance
        // on every call rather than cached.
        return userid == FlipboardManager.instance.getUser().uid
    }

    /** verifiedType为"vip"时返回true */
    fun isVip(): Boolean {
        // Exact, case-sensitive match, so "VIP" or " vip" returns false.
        return verifiedType == "vip"
    }
}
