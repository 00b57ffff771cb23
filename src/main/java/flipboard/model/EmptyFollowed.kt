/*
 * Carries a title and passes a fixed tag string to BaseListAllHashTag.
 */
package flipboard.model

class EmptyFollowed(val title: String) : BaseListAllHashTag("tag_title_is_follow")
