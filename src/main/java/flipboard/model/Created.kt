/*
 * Holds a date string in a field named $date, which Kotlin accepts only inside backticks.
 */
package flipboard.model

data class Created(val `$date`: String)
