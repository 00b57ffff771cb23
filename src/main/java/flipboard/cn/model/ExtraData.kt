/*
 * Holds optional descriptive fields read from JSON under their own names; every field is nullable
 * and defaults to null when its key is absent.
 */
package flipboard.cn.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExtraData(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "logoUrl") val logoUrl: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "coverUrl") val coverUrl: String? = null,
    @Json(name = "hasFollowed") val hasFollowed: Boolean? = null
)
