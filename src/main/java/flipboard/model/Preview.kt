/*
 * Holds a link preview; each field is nullable but defaults to an empty string.
 */
package flipboard.model

data class Preview(val contentType : String? = "",
                   val description : String? = "",
                   val image : String? = "",
                   val title : String? = "",
                   val url : String? = "")
