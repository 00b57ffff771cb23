package flipboard.model.userstatus

import flipboard.model.CircleBaseData

/**
 * 订阅空状态数据
 */
class FollowEmptyTipData : CircleBaseData, BaseUserStatusInterface
