/*
 * Event object carrying one read-only Boolean, canScroll, fixed at construction.
 */
package flipboard.event

class CanScrollHomeViewPagerEvent constructor(val canScroll: Boolean)
