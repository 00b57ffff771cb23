package flipboard.model

/**
 * 常用
 *
 * @param itemId
 * @param circleId
 * @param circleName
 * @param type
 * @param title
 * @param position
 */
data class PostCommonUsage(

    val itemId: String? ="",

    val circleId : String? ="",

    val circleName : String? ="",

	val type : String?="",

	val title: String? ="",

	val position: String?= ""

)
