/*
 * Serializable share details; every field defaults to an empty string.
 */
package flipboard.activities

import java.io.Serializable

class DetailActivityShareData(
    val title: String = "",
    val excerpt: String = "",
    val imageUrl: String = "",
    val statusId: String = ""
) : Serializable
