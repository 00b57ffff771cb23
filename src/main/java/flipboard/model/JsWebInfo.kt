/*
 * Bundles app, device and user details; all three are required, non-null.
 */
package flipboard.model

data class JsWebInfo(val app: App, val device: Device, val user: JsWebUser)
