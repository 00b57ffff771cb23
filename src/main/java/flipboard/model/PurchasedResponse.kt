/*
 * Plain result holder with two flags, purchased and success, both non-null.
 */
package flipboard.model

data class PurchasedResponse(val purchased: Boolean, val success: Boolean)
