/*
 * Base comment-list item carrying a mutable tag, empty unless a subclass sets one.
 */
package flipboard.gui.bigvcomment

open class BaseCommentData(var tag: String = "")
