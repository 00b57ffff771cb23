/*
 * Declares an empty class with no members or state.
 */
package flipboard.gui.followings.viewHolder

class UpdateRecommendPageKey
