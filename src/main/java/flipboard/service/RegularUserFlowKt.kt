/*
 * Holds the preference key for the migrated legacy uid.
 */
package flipboard.service

val uidKey = "uid"
