/*
 * Carries two read-only booleans as an entry in both user-status and circle lists.
 */
package flipboard.model.userstatus

import flipboard.model.CircleBaseData

class AllHashtagTextData(val hasItems: Boolean, val isPublisherAndMySelf: Boolean) : BaseUserStatusInterface, CircleBaseData
