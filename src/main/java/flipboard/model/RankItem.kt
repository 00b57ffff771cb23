/*
 * Item's seven fields, here nullable without defaults, plus a non-null Int fscore and nullable
 * Decoration list.
 */
package flipboard.model

data class RankItem (
    val description:String?,
    val displayName:String?,
    val fscore: Int,
    val imageUrl:String?,
    val introduction:String?,
    val screenName:String?,
    val userid:String?,
    val verifiedType:String?,
    val decorations:List<Decoration>?
)
