/*
 * Holds a profile's person data: counts, identity strings, tags, circles and decorations, sharing
 * the BigVProFileBaseData supertype with DynamicItem. isMySelf compares this uid with the uid of
 * the user held by FlipboardManager.instance.
 */
package flipboard.model.bigvprofile

import flipboard.model.Decoration
import flipboard.service.FlipboardManager

class User : BigVProFileBaseData() {
    var __v: Int = 0
    var articlesCount: Int = 0
    var followersCount: Int = 0
    var fscore: Int = 0
    var gender: Int = 0
    var level: Int = 0
    var likesCount: Int = 0
    var uid: String = ""
    var tags = ArrayList<String>()
    var role: String = ""
    var __t: String = ""
    var wechatId: String = ""
    var nickname: String = ""
    var description: String = ""
    var avatar: String = ""
    var fl_uid: String = ""
    var fl_userinfo: String = ""
    var createdAt: String = ""
    var updatedAt: String = ""
    var id: String = ""
    var circles = ArrayList<Circle>()

    var introduction: String = ""
    var decorations = ArrayList<Decoration>()

    fun isMySelf(): Boolean {
        // Reads the manager's user on every call, so the answer follows whichever user it holds at
        // that moment; uid here stays an empty string until set.
        return uid == FlipboardManager.instance.user.uid
    }

    /**
     * Circle keeps _id and id as two separate strings, and nothing here links them.
     */
    class Circle {
        var _id: String = ""
        var name: String = ""
        var id: String = ""
    }
}
