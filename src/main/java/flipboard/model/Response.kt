/*
 * Carries a success flag, a string code and an error message together.
 */
package flipboard.model

data class Response(val success: Boolean, val code: String, val errormessage: String)
