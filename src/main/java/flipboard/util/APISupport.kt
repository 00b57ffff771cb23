/*
 * Holds one flag, isEnabled, which is fixed at true.
 */
package flipboard.util

object APISupport {

    val isEnabled = true
}
