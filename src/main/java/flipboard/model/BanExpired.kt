/*
 * Holds only the time a ban ends, as a Long.
 */
package flipboard.model

data class BanExpired (val expiredAt:Long)
