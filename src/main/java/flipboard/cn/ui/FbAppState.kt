package flipboard.cn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.ui.navigation.TopLevelDestination
import flipboard.cn.util.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Composable
fun rememberFbAppState(
    networkMonitor: NetworkMonitor,
    userRepository: UserRepository,
    sessionManager: SessionManager,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navController: NavHostController = rememberNavController(),
): FbAppState {
    return remember(navController, coroutineScope, networkMonitor, userRepository, sessionManager) {
        FbAppState(navController, coroutineScope, networkMonitor, userRepository, sessionManager)
    }
}

/**
 * App-level UI state: the NavController every screen navigates with, the connectivity state and
 * the login state, and the tabs of the main screen.
 */
@Stable
class FbAppState(
    val navController: NavHostController,
    coroutineScope: CoroutineScope,
    networkMonitor: NetworkMonitor,
    userRepository: UserRepository,
    sessionManager: SessionManager,
) {
    val isOffline: StateFlow<Boolean> = networkMonitor.isOnline
        .map(Boolean::not)
        .stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false,
        )

    /**
     * Logged in when a token is stored and the user's data is known.
     */
    val isLoggedIn: StateFlow<Boolean> = combine(
        sessionManager.authToken,
        userRepository.getUserData(),
    ) { token, userData -> !token.isNullOrBlank() && userData != null }
        .stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false,
        )

    /**
     * The tabs of the main screen, in the order the bottom bar shows them.
     */
    val topLevelDestinations: List<TopLevelDestination> = TopLevelDestination.entries
}
