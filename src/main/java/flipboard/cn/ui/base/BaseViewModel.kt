package flipboard.cn.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flipboard.cn.ui.analytics.AnalyticsHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model holding the UiState of its requests; subclasses report through setLoading,
 * setSuccess and setError, or hand a request to launchRequest.
 */
abstract class BaseViewModel<T>(
    protected val analytics: AnalyticsHelper
) : ViewModel() {

    private val _uiState = MutableStateFlow<UiState<T>>(UiState.Initial)
    val uiState: StateFlow<UiState<T>> = _uiState.asStateFlow()

    protected fun setLoading() {
        _uiState.value = UiState.Loading
    }

    protected fun setSuccess(data: T) {
        _uiState.value = UiState.Success(data)
    }

    protected fun setError(message: String?) {
        _uiState.value = UiState.Error(message)
    }

    /** Back to Initial, so the next Success or Error is a new value for observers. */
    fun resetState() {
        _uiState.value = UiState.Initial
    }

    /**
     * Runs block in viewModelScope: Loading first, then Success with its result, or Error with
     * the message of what it threw.
     */
    protected fun launchRequest(block: suspend () -> T): Job = viewModelScope.launch {
        setLoading()
        try {
            setSuccess(block())
        } catch (e: Exception) {
            setError(e.message)
        }
    }
}
