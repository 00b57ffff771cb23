/*
 * Represents avatar upload progress: idle, uploading, success carrying the new URL, or error
 * carrying a message.
 */
package flipboard.cn.ui.screens.profile

sealed class UploadAvatarState {
    object Idle : UploadAvatarState()
    object Uploading : UploadAvatarState()
    data class Success(val avatarUrl: String) : UploadAvatarState()
    data class Error(val message: String) : UploadAvatarState()
}
