package flipboard.cn.ui.base

/**
 * State of one request held by a BaseViewModel: Initial before any request and after
 * resetState, then Loading, then Success with the data or Error with the message (may be null).
 */
sealed class UiState<out T> {
    object Initial : UiState<Nothing>()
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String?) : UiState<Nothing>()
}
