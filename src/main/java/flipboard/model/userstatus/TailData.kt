/*
 * Memberless class that only implements BaseUserStatusInterface, CircleBaseData and StoreBaseData.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData
import flipboard.model.StoreBaseData

class TailData : BaseUserStatusInterface, CircleBaseData, StoreBaseData
