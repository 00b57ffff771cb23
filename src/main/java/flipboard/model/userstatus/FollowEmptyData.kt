/*
 * An entry with one mutable tip flag, false by default, for user-status and circle lists.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData

class FollowEmptyData(var isShowTip: Boolean = false) : BaseUserStatusInterface, CircleBaseData
