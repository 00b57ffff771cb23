/*
 * Plain name-and-image pair, used as the element type of a category's topic list.
 */
package flipboard.model

data class OnBoardingTopic(
    val name: String,
    val image: String
)
