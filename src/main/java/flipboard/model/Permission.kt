package flipboard.model

/**
 * Every flag defaults to false, so a missing field denies that capability; the nullable Boolean
 * flags may also hold null, which callers must treat separately from false.
 */
data class Permission(
    var COMMENT_TO_USER_STATUS:Boolean=false,    //能否评论他人的状态
    var POST_USER_STATUS:Boolean=false,          //能否发布自己的状态
    var POST_IMAGE_STATUS:Boolean=false,         //能否发布图片
    var SHOW_MAIN_POST_BTN:Boolean=false,        //是否显示发帖按钮
    var STICKY_COMMENT:Boolean=false,		     //能否发布置顶评论
    //拓展
    var NOCOMMENT:Boolean=false,  //禁言
    var MANAGE_USER_NOCOMMENT:Boolean?=false,       //封禁用户评论权限
    var MANAGE_USER_NOPOST:Boolean?=false,       //封禁用户发帖权限

    var SUPER_APPLAUD:Boolean?=false,        //超级点赞

    //多出来但不明确的
    var NOCOMMENT_SETTING:BanExpired?=null,    //禁言设置
    var NOPOST_SETTING:BanExpired?=null       //禁止发帖设置
)
