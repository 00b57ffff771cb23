/*
 * Holds one profile reply: status fields, a page key, one user and its items, each with an empty
 * default.
 */
package flipboard.model.bigvprofile

class BigVProFileResponse {
    var code: Int = 0
    var success: Boolean = false
    var time: Long = 0
    var pageKey: String = ""
    var user = User()
    var items = ArrayList<DynamicItem>()
}
