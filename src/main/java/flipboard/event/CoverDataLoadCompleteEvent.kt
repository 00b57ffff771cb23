/*
 * Field-free event: posting an instance is the whole signal to receivers.
 */
package flipboard.event

class CoverDataLoadCompleteEvent
