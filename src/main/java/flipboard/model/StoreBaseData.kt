/*
 * Common type that lets store list items, carousel banners and tab filters share one list.
 */
package flipboard.model

interface StoreBaseData {
}
