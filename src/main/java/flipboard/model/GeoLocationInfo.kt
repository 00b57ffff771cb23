/*
 * Plain value holding a location as country, area, region and city strings.
 */
package flipboard.model

data class GeoLocationInfo(
    val country: String,
    val area: String,
    val region: String,
    val city: String
)
