/*
 * Field-free event class: receivers act on its type, with no data attached.
 */
package flipboard.event

class RefreshCircleDetailListEvent
