package flipboard.cn

/**
 * State of the initial load that MainActivity waits for behind the system splash screen.
 */
sealed interface MainActivityUiState {
    data object Loading : MainActivityUiState
    data object Success : MainActivityUiState

    /**
     * The splash screen stays up while the initial data is loading.
     */
    fun shouldKeepSplashScreen() = this is Loading
}
