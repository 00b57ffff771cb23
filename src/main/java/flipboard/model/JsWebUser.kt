/*
 * Both identifiers are nullable, so either may be absent.
 */
package flipboard.model

data class JsWebUser(val tuuid: String?, val userid: String?)
