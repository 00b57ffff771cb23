/*
 * Holds a nullable message string that has a default value.
 */
package flipboard.model

data class Detail(val message: String? = "")
