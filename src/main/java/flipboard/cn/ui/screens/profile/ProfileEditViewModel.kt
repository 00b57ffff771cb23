/*
 * Backs the profile edit screen by exposing the repository's user data as a StateFlow and
 * forwarding edits of name, signature, gender, date of birth and avatar to UserRepository. Every
 * action launches in viewModelScope, so unfinished work is cancelled when the ViewModel is
 * cleared. Loading and avatar upload progress are published through separate StateFlows, and
 * updateProfile depends on updateKey being set first.
 */
package flipboard.cn.ui.screens.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flipboard.cn.data.repository.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileEditViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    // 当前正在编辑的字段, "name" 或 "signature"
    var updateKey: String = ""

    /**
     * Upstream collection stays active for 5 s after the last collector leaves, so brief gaps such
     * as rotation do not restart it; the value is null until the first emission.
     */
    val userData = userRepository.getUserData()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _uploadAvatarState = MutableStateFlow<UploadAvatarState>(UploadAvatarState.Idle)
    val uploadAvatarState: StateFlow<UploadAvatarState> = _uploadAvatarState

    init {
        // 进入编辑页加载用户信息
        fetchUserProfile()
    }

    fun fetchUserProfile() {
        viewModelScope.launch {
            _isLoading.value = true
            // Errors are only logged, and finally clears the loading flag either way.
            try {
                userRepository.fetchUserProfile()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun updateProfile(value: String) { viewModelScope.launch(Dispatchers.IO) {
        // updateKey is read when the coroutine runs, and any other value makes the call do
        // nothing.
        when(updateKey) {
            "name" -> { userRepository.updateUserName(value) }
            "signature"-> { userRepository.updateSignature(value) }
        }
    } }


    fun updateGender(value: String) { viewModelScope.launch(Dispatchers.IO) {
        userRepository.updateGender(value)
    } }

    fun updateDob(value: String) { viewModelScope.launch(Dispatchers.IO) {
        userRepository.updateDob(value)
    } }

    fun uploadAvatar(imageUri: Uri) { viewModelScope.launch(Dispatchers.IO) {
        _uploadAvatarState.value = UploadAvatarState.Uploading

        val result = userRepository.uploadAvatar(imageUri)

        // Success shows for 500 ms and then returns to Idle, while Error stays until
        // resetUploadState or another upload.
        result.onSuccess { avatarUrl ->
            _uploadAvatarState.value = UploadAvatarState.Success(avatarUrl)
            delay(500)
            _uploadAvatarState.value = UploadAvatarState.Idle
        }.onFailure {
            _uploadAvatarState.value = UploadAvatarState.Error(it.message ?: "上传失败")

        }
    } }

    fun resetUploadState() { _uploadAvatarState.value = UploadAvatarState.Idle }

}
