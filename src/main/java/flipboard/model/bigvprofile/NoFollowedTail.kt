package flipboard.model.bigvprofile

/**
 * 尾页
 */
class NoFollowedTail:BigVProFileBaseData()
