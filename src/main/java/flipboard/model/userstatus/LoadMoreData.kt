/*
 * Stateless marker entry that can go in user-status, circle and store lists.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData
import flipboard.model.StoreBaseData

class LoadMoreData : BaseUserStatusInterface, CircleBaseData, StoreBaseData
