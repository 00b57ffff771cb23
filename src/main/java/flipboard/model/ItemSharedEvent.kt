/*
 * Carries no data, so only its type tells instances apart.
 */
package flipboard.model

class ItemSharedEvent
