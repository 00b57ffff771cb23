/*
 * Models a notification response whose result holds raw entries; groupData copies only the
 * comment-typed ones into dataList, so dataList stays empty until groupData runs after result is
 * filled. Item implements BaseNotificationItem, and its date gives item, like, followed and system
 * entries values above any ordinary timestamp.
 */
package flipboard.model

const val TYPE_COMMENT = "comment"
const val TYPE_FOLLOWED = "followed"
const val TYPE_ITEM = "item"
const val TYPE_LIKE = "like"
const val TYPE_SYSTEM = "system"

class NotificationCommentSupportResponse {
    var code = 0
    var errorcode = 0
    var expireTime: Long = 0
    var success = false
    var time: Long = 0
    var message = ""
    var errormessage = ""
    var displaymessage = ""
    var itemKey : String = ""
    var result: ArrayList<Item> = ArrayList()
    val dataList : ArrayList<BaseNotificationItem> = ArrayList()

    /**
     * Clearing first keeps repeated calls from duplicating entries; for example, a result typed
     * comment, like, comment yields two entries.
     */
    fun groupData(){
        dataList.clear()
        for(item in result){
            if(item.type == TYPE_COMMENT){
                dataList.add(item)
            }
        }
    }

    class Item() : BaseNotificationItem {

        var id = ""
        var type = ""
        var title = ""
        var text = ""
        var name = ""
        var avatar = ""
        var reply = ""
        val itemid : String =""
        val excerptText : String =""
        var actionURL = ActionURL("","","","")
        var createdDate : Long = 0
        var isNoArticleSystem = false
        var rootId = ""
        var verifiedType = ""
        var fromUid = ""
        var statusId = ""
        var inlineImage: Image? = null
        var decorations = ArrayList<Decoration>()
        var badges: List<User.Badge>? = null
            private set
        var deleted: Boolean = false
        var upperDeleted: Boolean = false
        private var isShowLineLine: Boolean = false


        fun isVip() : Boolean{
            return verifiedType == "vip"
        }


        /**
         * Sets only type, text and the no-article flag; every other field keeps its default.
         */
        constructor(type : String, text : String, isNoArticleSystem   : Boolean):this(){
            this.type = type
            this.text = text
            this.isNoArticleSystem = isNoArticleSystem

        }

        /**
         * Item is Long.MAX_VALUE, like one less, followed two less, system three less; comment and
         * any other type fall back to createdDate.
         */
        override val date: Long
            get() {
                when (type) {
                    TYPE_SYSTEM -> return Long.MAX_VALUE - 3L
                    TYPE_ITEM -> return Long.MAX_VALUE
                    TYPE_LIKE -> return Long.MAX_VALUE - 1L
                    TYPE_FOLLOWED -> return Long.MAX_VALUE - 2L
                }
                return createdDate
            }

        /**
         * Stored in the private isShowLineLine field to satisfy the interface property.
         */
        override var isShowLine: Boolean
            get() = isShowLineLine
            set(isShowLine) {
                this.isShowLineLine = isShowLine
            }
    }
}
