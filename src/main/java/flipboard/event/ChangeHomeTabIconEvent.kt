/*
 * Event object carrying one read-only Boolean, enabled, set at construction.
 */
package flipboard.event

class ChangeHomeTabIconEvent(val enabled: Boolean)
