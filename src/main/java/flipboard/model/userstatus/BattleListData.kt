/*
 * Holds a mutable list of user badges, empty by default, as a user-status and circle entry.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData
import flipboard.model.User

class BattleListData(val badges: MutableList<User.Badge> = mutableListOf()) : BaseUserStatusInterface, CircleBaseData
