/*
 * Draws one debate list card from a VoteDetailResponse. The card is a square cover made of three
 * stacked layers, a white panel with the link marker, participant avatars, count and attachment
 * title, an optional participated badge, and a row of like, comment and share counters. Every
 * nullable field in the response falls back to an empty list, zero or false, so a partial response
 * still renders. Counts are shortened by formatCount, and OverlappedAvatars places fixed-size
 * avatars with a custom measure policy. DualOptionsBlock draws a two-colour bar split by the ratio
 * of its two inputs.
 */
package flipboard.cn.ui.screens.debate

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.ui.theme.AppColors

// Main entry function for debate list item card
@Composable
fun DebateListItemCard(
    voteDetail: VoteDetailResponse,
    onItemClick: () -> Unit = {}
) {
    // The click handler sits on the outermost Column, so a tap anywhere on the card calls
    // onItemClick, including the cover, the panel and the counter row.
    Column(modifier = androidx.compose.ui.Modifier.clickable(onClick = onItemClick)) {
        // 图片地址
        val contentMeta = voteDetail.images
        val originalUrl = contentMeta?.originalImageUrl
        val feedOverlayUrl = contentMeta?.feedOverlayImageUrl

        // users and participant info
        val participants = voteDetail.participants
        val total = participants?.total
        // With a null participants block the list is empty, and OverlappedAvatars then measures to
        // zero width.
        val users = participants?.users ?: emptyList()
        // A null participation flag is treated as not participated, which hides the badge drawn
        // further down.
        val hasParticipatedFlag = participants?.hasParticipated ?: false

        // 正文/参考链接
        val attachment = voteDetail.attachments?.firstOrNull()

        // counters
        val likeCount = voteDetail.metrics?.likeCount ?: 0
        // Missing metrics show as 0 through formatCount rather than hiding the counter.
        val commentCount = voteDetail.metrics?.commentCount ?: 0
        val shareCount = voteDetail.metrics?.shareCount ?: 0
        // One flag drives three things: the like icon drawable, its tint and the colour of the
        // like count.
        val hasLiked = voteDetail.hasLiked ?: false

        // The gray10 background stays visible in the 16dp padding around the cover and behind the
        // counter row.
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .background(AppColors.gray10)
        ) {
            // aspectRatio is applied before padding, so the outer box is square and the images
            // fill it less 16dp on the left, right and top. On a 360dp-wide card the images are
            // 328dp wide by 344dp tall.
            Column {
                // 图片区域：左右内边距16dp且1:1比例，下面是白色卡片
                Box(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp)) // 四角圆弧
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom=0.dp)
                ) {
                    // Children of a Box are drawn in order, so the original image is the bottom
                    // layer.
                    AsyncImage(
                        model = originalUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = androidx.compose.ui.Modifier.fillMaxSize()
                    )
                    // A layer filled with AppColors.black35 sits between the two images and
                    // darkens the original under the overlay.
                    Box(
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxSize()
                            .background(AppColors.black35)
                    )
                    // The overlay image is drawn last, above the darkening layer.
                    AsyncImage(
                        model = feedOverlayUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = androidx.compose.ui.Modifier.fillMaxSize()
                    )
                }
                // 白色内容卡片
                Box(
                ) {

                    // This Box is sized by the column. The badge added after it is aligned to the
                    // Box's bottom-end corner and is drawn on top of the column.
                    Column(
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxWidth()
                            .background(Color.White)
                            .padding(horizontal = 16.dp, vertical = 4.dp)
                    ) {
                        // first row: link marker and participants
                        androidx.compose.foundation.layout.Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = androidx.compose.ui.Modifier
                                .fillMaxWidth()
                                .background(Color.White)
                                .padding(horizontal = 8.dp,vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The arrow marker appears only when there is at least one attachment,
                            // which is the same condition as the title row below.
                            if (attachment != null) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_debate_item_link_arrow),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit,
                                    modifier = androidx.compose.ui.Modifier.padding(top = 6.dp),
                                )
                            }
                            // The weighted spacer takes the free width, pushing the avatars and
                            // count to the end of the row even when there is no arrow.
                            Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
                            // Overlapped user avatars (use avatarUrl property)
                            val urls = users.map { it.avatarUrl }
                            // The list can hold null URLs. OverlappedAvatars shows at most four
                            // and falls back to the default profile drawable for nulls or failed
                            // loads.
                            OverlappedAvatars(
                                avatars = urls,
                                size = 18.dp,
                                overlap = 3.dp,
                                borderColor = Color.White
                            )
                            // small spacing between avatars and count text
                            if (total != null) {
                                Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
                                // The count appears only when total is present. An empty user list
                                // with a total still shows the text, with no avatars.
                                Text(text = "${total}人参与", fontSize = 12.sp, color = Color(0xFF666666))
                            }
                        }

                        // reference link row
                        if (attachment != null) {
                            // Only the first attachment's title is shown, on one underlined line
                            // that ends in an ellipsis when it is too long.
                            Text(
                                text = attachment.title,
                                fontSize = 12.sp,
                                color = Color(0xFF666666),
                                textDecoration = TextDecoration.Underline,
                                modifier = androidx.compose.ui.Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    // The 66dp badge overlaps the bottom-right of the white panel, inset 18dp from
                    // its end.
                    if (hasParticipatedFlag) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_debate_item_finished),
                            contentDescription = null,
                            contentScale = ContentScale.Fit,
                            modifier = androidx.compose.ui.Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 18.dp)
                                .size(66.dp)
                        )
                    }
                }
            }
        }
        // second row: like / comment / share counters
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .background(AppColors.gray10)
                .padding(start = 21.dp, top = 6.dp,end=21.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer pushes all three counters to the right edge.
            Spacer(modifier = androidx.compose.ui.Modifier.weight(1f))
            // The liked drawable keeps its own colours, while the unliked one is tinted gray to
            // match the other icons.
            Image(
                painter = painterResource(id = if (hasLiked) R.drawable.ic_comment_liked else R.drawable.ic_comment_like),
                contentDescription = "点赞",
                modifier = androidx.compose.ui.Modifier.size(14.dp),
                colorFilter = if (!hasLiked) ColorFilter.tint(Color(0xFF666666)) else null
            )
            Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
            // The count turns red only when the user has liked the item.
            Text(text = formatCount(likeCount), fontSize = 12.sp, color = if (hasLiked) Color.Red else Color(0xFF666666))
            Spacer(modifier = androidx.compose.ui.Modifier.width(16.dp))
            Image(painter = painterResource(id = R.drawable.ic_hashtag_comment), contentDescription = "评论", modifier = androidx.compose.ui.Modifier.size(16.dp), colorFilter = ColorFilter.tint(Color(0xFF666666)))
            Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
            Text(text = formatCount(commentCount), fontSize = 12.sp, color = Color(0xFF666666))
            Spacer(modifier = androidx.compose.ui.Modifier.width(16.dp))
            Image(painter = painterResource(id = R.drawable.ic_hashtag_share), contentDescription = "分享", modifier = androidx.compose.ui.Modifier.size(16.dp), colorFilter = ColorFilter.tint(Color(0xFF666666)))
            Spacer(modifier = androidx.compose.ui.Modifier.width(6.dp))
            Text(text = formatCount(shareCount), fontSize = 12.sp, color = Color(0xFF666666))
        }
    }
}

/**
 * Integer division truncates, so the suffix marks a lower bound. For example, 12345 gives "1W+",
 * 9999 gives "9K+", 1000 gives "1K+" and 999 gives "999". Values below 1000, including negatives,
 * are printed unchanged.
 */
private fun formatCount(count: Int): String {
    return when {
        count >= 10000 -> "${count / 10000}W+"
        count >= 1000 -> "${count / 1000}K+"
        else -> "$count"
    }
}

@Composable
private fun DualOptionsBlock(left: Int, right: Int) {
    // Clamping the total to at least 1 keeps the divisions defined when both inputs are 0.
    val total = (left + right).coerceAtLeast(1)
    // The weights are fractions of the sum. For left=30 and right=70 they are 0.3 and 0.7,
    // splitting the bar 3:7.
    val leftWeight = left / total.toFloat()
    val rightWeight = right / total.toFloat()
    // The clip rounds the outer ends of the whole bar rather than of each segment.
    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .height(16.dp)
            .clip(RoundedCornerShape(8.dp)),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The left segment holds its label at the start edge.
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxHeight()
                .weight(leftWeight)
                .background(Color(0xFFE55A5A)),
            contentAlignment = Alignment.CenterStart
        ) {
            // The label shows the raw left input followed by a percent sign, not the computed
            // fraction.
            Text(text = "$left%", color = Color.White, fontSize = 10.sp, modifier = androidx.compose.ui.Modifier.padding(start = 6.dp))
        }
        // The right segment holds its label at the end edge, so the two labels sit at opposite
        // ends of the bar.
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxHeight()
                .weight(rightWeight)
                .background(Color(0xFF2E86FF)),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(text = "$right%", color = Color.White, fontSize = 10.sp, modifier = androidx.compose.ui.Modifier.padding(end = 6.dp))
        }
    }
}

@Composable
fun OverlappedAvatars(
    avatars: List<String?>,
    size: Dp,
    overlap: Dp,
    borderColor: Color = Color.Transparent
) {
    // Keying remember on size and overlap rebuilds the policy only when those change, not on each
    // recomposition.
    val measurePolicy = remember(size, overlap) {
        MeasurePolicy { measurables, constraints ->
            val sizePx = size.roundToPx()
            // Pixel values are rounded once per measure, so the spacing step stays a whole pixel
            // count.
            val overlapPx = overlap.roundToPx()
            // Each child is measured at an exact square of sizePx and the incoming constraints are
            // ignored, so every avatar has the same footprint.
            val placeables = measurables.map { measurable ->
                measurable.measure(
                    Constraints.fixed(sizePx, sizePx)
                )
            }
            // Each avatar after the first adds size minus overlap. With 18dp, 3dp and four avatars
            // at 1px per dp, the width is 3 × 15 + 18 = 63. With no avatars the width is 0.
            val totalWidth = if (placeables.isEmpty()) 0 else (placeables.size - 1) * (sizePx - overlapPx) + sizePx
            // The height is always one avatar, since all avatars share y = 0.
            layout(totalWidth, sizePx) {
                var x = 0
                // Children are placed left to right and each later one is drawn over the previous
                // one's trailing 3dp. placeRelative mirrors the positions in right-to-left
                // layouts.
                placeables.forEach { p ->
                    p.placeRelative(x, 0)
                    x += (sizePx - overlapPx)
                }
            }
        }
    }
    // take(4) caps the children, so at most four avatars are shown however long the list is.
    Layout(
        modifier = androidx.compose.ui.Modifier,
        content = {
            avatars.take(4).forEach { url ->
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = androidx.compose.ui.Modifier
                        .size(size)
                        .clip(CircleShape),
                    placeholder = painterResource(id = R.drawable.ic_profile_default),
                    error = painterResource(id = R.drawable.ic_profile_default),
                    contentScale = ContentScale.Crop
                )
            }
        },
        measurePolicy = measurePolicy
    )
}
