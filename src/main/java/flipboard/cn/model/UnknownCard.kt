package flipboard.cn.model

// 占位卡片 For unknow kind
data class UnknownCard(override val cursor: String, override val items: List<Article>) :
  FeedCard
