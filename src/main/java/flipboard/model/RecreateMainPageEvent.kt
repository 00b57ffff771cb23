/*
 * Class with no fields or members; instances carry nothing beyond their type.
 */
package flipboard.model

class RecreateMainPageEvent
