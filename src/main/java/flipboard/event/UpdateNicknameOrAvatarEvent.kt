package flipboard.event

import flipboard.service.Account

/**
 * 成功修改用户昵称 or 头像后事件
 *
 */
data class UpdateNicknameOrAvatarEvent(val account: Account?)
