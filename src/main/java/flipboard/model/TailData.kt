/*
 * Marks a type as PublicationBaseData without adding fields or behavior.
 */
package flipboard.model

class TailData : PublicationBaseData
