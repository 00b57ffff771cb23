/*
 * Event whose Int constructor argument is not stored, so it exposes no properties.
 */
package flipboard.event

class MainBackEvent constructor(value: Int)
