/*
 * Shows three fixed demo articles in a column: the first as a large top-image card, the rest as
 * compact normal cards, with dividers between them. The article list is built inside the
 * composable, so callers cannot pass their own data. Tapping a card reports its article id through
 * onItemClick and then fires onClick. The more button reports the id through onMoreClick.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * The preview uses all default parameters, so every callback does nothing.
 */
@Preview(showBackground = true)
@Composable
private fun QuadArticleItemViewPreview(){
    QuadArticlePageView()
}

/**
 * The weights only split space when the caller's modifier gives the Column a bounded height. With
 * three articles the total weight is 2+1+1=4. The first card then gets half of the height left
 * after the dividers, and each other card gets a quarter.
 */
@Composable
fun QuadArticlePageView(
    modifier: Modifier = Modifier,
    onItemClick: (String) -> Unit = {}, // 文章 ID 回调
    onMoreClick: (String) -> Unit = {},
    onClick: () -> Unit = {}

) {
    // 1. 准备统一的数据源
    val articles = listOf(
        DemoArticle(
            "article1",
            "特斯拉新车型曝光，续航提升20%",
            "新电池方案落地，能量密度提升带来更长续航与更快充电体验。新电池方案落地，能量密度提升带来更长续航与更快充电体验。新电池方案落地，能量密度提升带来更长续航与更快充电体验。新电池方案落地，能量密度提升带来更长续航与更快充电体验。",
            "科技日报", "1小时前", 234,
            "https://static.example/images/b7441ba265545b983be6b6c293b725ee.jpg"
        ),
        DemoArticle(
            "article2",
            "AI 加速药物研发，临床周期缩短AI 加速药物研发，临床周期缩短AI 加速药物研发，临床周期缩短",
            "生成式模型用于分子筛选与结构优化，显著降低早期研发成本。",
            "Nature AI", "刚刚", 0,
            "https://static.example/images/b7441ba265545b983be6b6c293b725ee.jpg"
        ),
        DemoArticle(
            "article3",
            "日本旅游热度回升，航线客座率走高日本旅游热度回升，航线客座率走高日本旅游热度回升，航线客座率走高日本旅游热度回升，航线客座率走高",
            "入境游政策优化叠加汇率因素，多地热门路线再现一票难求。",
            "界面新闻", "昨天", 1024,
            "https://static.example/images/b7441ba265545b983be6b6c293b725ee.jpg"
        )
    )

    // 2. 拼接布局
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only index 0 gets the top style. Each lambda captures its own article, so it reports
        // that article's id. Inside onClick, onItemClick always runs before onClick.
        articles.forEachIndexed { index, article ->
            if (index == 0) {
                // 第一条：使用 Top 样式
                ArticleTopImageItem(
                    title = article.title,
                    description = article.summary,
                    source = article.source,
                    timeText = article.timeText,
                    likes = article.likes,
                    thumbnailUrl = article.thumbnailUrl,
                    modifier = Modifier.weight(2f),
                    onMoreClick = { onMoreClick(article.id) },
                    onClick = {
                        onItemClick(article.id)
                        onClick()
                    },
                )
            } else {
                // 后续条目：使用 Normal 样式
                ArticleNormalItem(
                    title = article.title,
                    description = article.summary,
                    sectionName = article.source,
                    timeText = article.timeText,
                    likes = article.likes,
                    thumbnailUrl = article.thumbnailUrl,
                    modifier = Modifier.weight(1f),
                    onMoreClick = { onMoreClick(article.id) },
                    onClick = {
                        onItemClick(article.id)
                        onClick()
                    },
                )
            }

            // 条目之间的分割线
            if (index < articles.size - 1) {
                // No divider follows the last item, so three articles give two dividers.
                AppDivider()
            }
        }
    }
}
