/*
 * Event type with no data, so receivers respond to its arrival alone.
 */
package flipboard.event

class RefreshUserStatusEvent
