/*
 * Declares an empty class whose only information is its type.
 */
package flipboard.event

class RefreshHashtagBannerEvent
