/*
 * Declares a memberless interface that serves only as a shared type.
 */
package flipboard.model

interface BaseSearchData {
}
