/*
 * Response to creating a keyword, with a status code, a success flag, a display message and a
 * time.
 */
package flipboard.model

data class CreateKeywordResponse(val code: Int,
                                 val q: String,
                                 val success: Boolean,
                                 val displayMessage: String,
                                 val time: Int)
