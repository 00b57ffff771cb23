package flipboard.model

/**
 * The "more" entry that ends the share sheet's hashtag row.
 */
class ShareMoreHashTag : BaseShareHashTag
