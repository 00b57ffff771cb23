/*
 * Shows a profile editing form whose rows read from ProfileEditViewModel's userData flow and send
 * changes back to the view model. Nickname and signature are edited on another screen: a row click
 * sets viewModel.updateKey and calls onNavigateToEditTextItem, and the returned text is read from
 * this entry's savedStateHandle under "resultUpdateValue" and passed to updateProfile. The avatar
 * is chosen with the system photo picker and given to uploadAvatar, whose state drives a loading
 * overlay and a failure toast. Gender and birthday are chosen in dialogs and sent straight to
 * updateGender and updateDob.
 */
package flipboard.cn.ui.screens.profile

import android.text.format.DateFormat
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import flipboard.cn.R
import flipboard.cn.extension.noRippleClickable
import flipboard.cn.ui.components.AppDatePickerDialog
import flipboard.cn.ui.components.AppIcon
import flipboard.cn.ui.components.AppImage
import flipboard.cn.ui.components.AppScaffold
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.components.SettingsListItem
import flipboard.cn.ui.components.SingleChoiceAlertDialog
import flipboard.cn.ui.components.SpacerHorizontalWeight
import flipboard.cn.ui.components.SpacerVertical
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens
import java.util.Calendar
import java.util.TimeZone

/**
 * 编辑资料页面
 * MVVM 模式：ViewModel 通过 Hilt 注入，监听状态自动刷新
 */
@Composable
fun ProfileEditScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToEditTextItem: (title: String, value: String, maxLen: Int) -> Unit = { _, _, _ -> },
    viewModel: ProfileEditViewModel = hiltViewModel(),
    navController: NavController = rememberNavController()
) {
    val context = LocalContext.current

    val navBackStackEntry = navController.currentBackStackEntry
    // This is a plain read, not an observed state, so a value stored under this key is picked up
    // only when the screen recomposes, for example after returning from the edit screen.
    val resultUpdateValue = navBackStackEntry?.savedStateHandle?.get<String>("resultUpdateValue")
    // userData starts as null, so each row below needs its own fallback until the flow emits.
    val userData by viewModel.userData.collectAsState(initial = null)
    val uploadAvatarState by viewModel.uploadAvatarState.collectAsState()
    var showDatePicker by remember { mutableStateOf(false) }
    // Local placeholder for the birthday row, shown only while userData has no dob.
    var dob by remember { mutableStateOf("请选择") }

    var showGenderDialog by remember { mutableStateOf(false) }
    // The stored gender is an index into this list, so 0, 1 and 2 show "保密", "男" and "女". The
    // order must not change.
    val genderArray = listOf("保密", "男", "女")
    var selectedIndex by remember { mutableIntStateOf(0) }
    // The picker returns a null uri when the user backs out, and in that case nothing is uploaded.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            if (uri != null) viewModel.uploadAvatar(uri)
        })

    // 处理上传头像结果
    LaunchedEffect(uploadAvatarState) {
        if (uploadAvatarState is UploadAvatarState.Error) {
            Toast.makeText(context, "上传失败: ${(uploadAvatarState as UploadAvatarState.Error).message}", Toast.LENGTH_SHORT).show()
            // Resetting clears the Error state, so a later failure, even with the same message,
            // becomes a new key value and shows its own toast.
            viewModel.resetUploadState()
        }
    }

    LaunchedEffect(resultUpdateValue) {
        // Null or blank results are ignored.
        if (!resultUpdateValue.isNullOrBlank()) {
            // Only the text is passed. The field it belongs to is whatever updateKey was last set
            // to by the nickname or signature row.
            viewModel.updateProfile(resultUpdateValue)
            // Removing the key after use keeps a later recomposition or return to this screen from
            // applying the same value again.
            navController.currentBackStackEntry?.savedStateHandle?.remove<String>("resultUpdateValue")
        }
    }

    AppScaffold(
        titleRes = R.string.profile_edit,
        onBackClick = onNavigateBack,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(AppColors.gray50)
                .verticalScroll(rememberScrollState())
        ) {
            // The overlay is shown only while the upload state is Uploading.
            AvatarListItem(
                userData?.avatarUrl ?: "",
                uploadAvatarState is UploadAvatarState.Uploading
            ) {
                // ImageOnly limits the picker to images and leaves out videos.
                launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            // The third argument is the maximum length for the edit screen: 15 here and 50 for the
            // signature.
            SettingsListItem(titleResId = R.string.profile_nickname,
                modifier = Modifier.background(AppColors.white),
                descRes = userData?.name,
                showEndIcon = true,
                onClick = {
                    viewModel.updateKey = "name"
                    onNavigateToEditTextItem.invoke(
                        context.getString(R.string.title_update_name),
                        userData?.name ?: "",
                        15
                    )
                })
            SettingsListItem(titleResId = R.string.profile_signature,
                modifier = Modifier.background(AppColors.white),
                descRes = userData?.signature,
                showEndIcon = true,
                onClick = {
                    viewModel.updateKey = "signature"
                    onNavigateToEditTextItem.invoke(
                        context.getString(R.string.title_update_signature),
                        userData?.signature ?: "",
                        50
                    )
                })
            SpacerVertical(AppDimens.spacer8)
            // While userData is null, index 0 shows "保密".
            SettingsListItem(titleResId = R.string.profile_gender,
                modifier = Modifier.background(AppColors.white),
                descRes = genderArray[userData?.gender ?: 0],
                showEndIcon = true,
                onClick = {
                    showGenderDialog = true
                })
            // A birthday from userData takes priority. The local dob text shows only when userData
            // has none.
            SettingsListItem(titleResId = R.string.profile_birthday,
                modifier = Modifier.background(AppColors.white),
                descRes = userData?.dob ?: dob,
                showEndIcon = true,
                onClick = {
                    showDatePicker = true
                })

        }
    }
    // A cancelled selection (null millis) only shows the text "取消选择" locally and does not call
    // updateDob; a chosen date is formatted as yyyy-MM-dd, for example 2000-01-31.
    if (showDatePicker) {
        AppDatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            onDateSelected = { millis ->
                dob = if (millis != null) {
                    // Formatting in UTC keeps a UTC-midnight value on its day. For example,
                    // 946684800000 prints 2000-01-01, whereas a zone behind UTC such as UTC-5
                    // would read the same value as 1999-12-31.
                    DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = millis }).toString()
                } else {
                    "取消选择"
                }
                if (millis != null) viewModel.updateDob(dob)
            }
        )
    }
    if (showGenderDialog) {
        // The chosen label is turned back into its index with indexOf, so picking "女" sends "2".
        // The row updates only once userData emits the new gender, because it does not read
        // selectedIndex.
        SingleChoiceAlertDialog(onDismissRequest = {
            showGenderDialog = false
        }, title = "选择性别", options = genderArray, onOptionSelected = { selectedItem ->
            selectedIndex = genderArray.indexOf(selectedItem)
            showGenderDialog = false
            viewModel.updateGender(selectedIndex.toString())
        })
    }
}

/**
 * 头像列表项
 */
@Composable
private fun AvatarListItem(
    url: String,
    isUploading: Boolean = false,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the padded area is part of the click target.
    // noRippleClickable gives no ripple feedback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.white)
            .noRippleClickable { onClick() }
            .padding(AppDimens.padding16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = R.string.profile_avatar,
            fontSize = AppDimens.textSize14,
            color = AppColors.gray800,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        SpacerHorizontalWeight()
        // The Box stacks the overlay on the avatar at the same 48 size, centred.
        Box(
            modifier = Modifier.size(AppDimens.imageSize48),
            contentAlignment = Alignment.Center
        ) {
            // An empty url, used while userData is still loading, leaves only the gray circle
            // background visible.
            AppImage(
                url,
                modifier = Modifier
                    .size(AppDimens.imageSize48)
                    .clip(CircleShape)
                    .background(AppColors.gray200)
            )
            
            // 上传中的Loading
            if (isUploading) {
                // This is drawn after the image, so the half-transparent black circle covers it
                // and dims it behind the spinner.
                Box(
                    modifier = Modifier
                        .size(AppDimens.imageSize48)
                        .clip(CircleShape)
                        .background(AppColors.black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(AppDimens.imageSize24),
                        color = AppColors.white,
                        strokeWidth = AppDimens.spacer2
                    )
                }
            }
        }
        AppIcon(R.drawable.ic_chevron_right_24, tint = AppColors.black)
    }
}

/**
 * The preview uses all default parameters, so the navigation callbacks do nothing and a fresh
 * NavController is created.
 */
@Preview(showBackground = true)
@Composable
fun ProfileEditScreenPreview() {
    ProfileEditScreen()
}
