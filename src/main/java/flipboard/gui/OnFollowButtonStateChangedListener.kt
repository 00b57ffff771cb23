/*
 * A single-method callback that reports a follow button's new followed state, and it can be
 * written as a lambda.
 */
package flipboard.gui

fun interface OnFollowButtonStateChangedListener {
    fun onFollowStateChanged(followed: Boolean)
}
