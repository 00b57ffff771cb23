/*
 * Empty event posted after a like; its subscriber reloads the comment list.
 */
package flipboard.activities

class InvalidateComments
