/*
 * Pairs a top-level Preview with a nullable code, success flag and time; no field has a default.
 */
package flipboard.model

data class PreviewUri(val code: Int?, val preview: Preview, val success: Boolean?, val time: Int?)
