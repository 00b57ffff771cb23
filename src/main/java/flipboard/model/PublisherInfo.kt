/*
 * Groups a publisher's status, sections, sheet, user and metric into one value that implements
 * BaseUserStatusInterface.
 */
package flipboard.model

import flipboard.model.userstatus.BaseUserStatusInterface

data class PublisherInfo(
        val publisherStatus: PublisherStatus,
        val sections: List<PublisherSection>,
        val sheet: Sheet,
        val status: Int,
        val user: PublisherInfoUser,
        val metric: PublisherMetric,
        ):BaseUserStatusInterface
