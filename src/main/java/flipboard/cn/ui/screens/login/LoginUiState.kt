/*
 * Models the login screen as idle, in progress, logged in with user data, or failed with a
 * message.
 */
package flipboard.cn.ui.screens.login

import flipboard.cn.data.local.UserData

sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()
    data class Success(val data: UserData) : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
