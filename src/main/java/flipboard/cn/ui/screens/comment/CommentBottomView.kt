/*
 * Draws the comment bar: the current user's avatar next to a rounded white prompt box that calls
 * the caller's onClick when tapped. The avatar comes from ProfileViewModel's userData flow. That
 * flow is collected as Compose state, so the bar redraws when the user changes. Without user data
 * it shows a bundled default drawable.
 */
package flipboard.cn.ui.screens.comment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import coil.compose.AsyncImage
import flipboard.cn.R
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.screens.profile.ProfileViewModel
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

@Composable
fun CommentBottomView(
    onClick: () -> Unit = {},
    profileViewModel: ProfileViewModel = hiltViewModel(),
    modifier: Modifier = Modifier
) {
    // collectAsState keeps the flow's latest value as state, and each new emission recomposes this
    // bar.
    val userData by profileViewModel.userData.collectAsState()
    // The model is either a URL or a drawable resource id, and AsyncImage loads both.
    val avatarUrl = userData?.avatarUrl ?: R.drawable.ic_profile_default

    // background comes before navigationBarsPadding, so the gray fills the area behind the
    // navigation bar, and the inner padding is added on top of that inset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.gray10)
            .navigationBarsPadding()
            .padding(horizontal = AppDimens.padding16, vertical = AppDimens.padding12),
        horizontalArrangement = Arrangement.spacedBy(AppDimens.padding12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The gray200 background shows through while the image loads or if loading fails.
        AsyncImage(
            model = avatarUrl,
            contentDescription = "用户头像",
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(AppColors.gray200),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives this box all the width left after the 40dp avatar and the 12dp gap.
        // clip and clickable come before padding, so the whole rounded box, padding included,
        // takes taps.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(AppColors.white)
                .clickable(onClick = onClick)
                .padding(horizontal = AppDimens.padding12, vertical = AppDimens.padding8),
            contentAlignment = Alignment.CenterStart
        ) {
            // This is fixed hint text; the box only acts as a button and holds no text input.
            AppText(
                text = "友爱发言的人运气都不会太差",
                modifier = Modifier.align(Alignment.CenterStart),
                color = AppColors.gray100,
                fontSize = AppDimens.textSize14
            )
        }
    }
}
