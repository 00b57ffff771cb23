/*
 * Pairs a numeric response code with its GeoLocationInfo payload.
 */
package flipboard.model

data class GeoLocationInfoResponse(
    val code: Int,
    val data: GeoLocationInfo
)
