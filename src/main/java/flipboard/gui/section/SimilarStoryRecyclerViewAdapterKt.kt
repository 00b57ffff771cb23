/*
 * View type ids used by the similar-story adapter: header 0, story 1.
 */
package flipboard.gui.section

val viewTypeHeader = 0

val viewTypeStory = 1
