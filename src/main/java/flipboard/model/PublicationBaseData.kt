/*
 * Declares a marker interface with no members, which PublicationItem implements.
 */
package flipboard.model

interface PublicationBaseData
