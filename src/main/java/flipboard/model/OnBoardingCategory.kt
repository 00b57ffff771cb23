/*
 * Names a category with an image and a topic list that may be null rather than empty.
 */
package flipboard.model

data class OnBoardingCategory(
    val name: String,
    val image: String,
    val topics: List<OnBoardingTopic>?
)
