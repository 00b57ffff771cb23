/*
 * Turns the repository's bulletin board stream into shared screen state, then splits it into
 * banner and grid lists that follow its latest value.
 */
package flipboard.cn.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import flipboard.cn.data.remote.dto.BulletinBoardItem
import flipboard.cn.data.remote.dto.BulletinBoardResponse
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.util.DeepLinkHandler
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class CommunityViewModel @Inject constructor(
    private val userRepository: UserRepository,
    val deepLinkHandler: DeepLinkHandler,
) : ViewModel() {

    /**
     * Holds null until the repository emits. WhileSubscribed(5000) keeps collecting for five
     * seconds after the last subscriber leaves, so a brief resubscribe does not restart the
     * upstream.
     */
    val bulletinBoard: StateFlow<BulletinBoardResponse?> = userRepository.getBulletinBoard()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * A null board or a null banner both yield an empty list.
     */
    val bannerItems: StateFlow<List<BulletinBoardItem>> = bulletinBoard.map { board ->
        board?.banner ?: emptyList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same null handling as the banner, applied to the grid field.
     */
    val gridItems: StateFlow<List<BulletinBoardItem>> = bulletinBoard.map { board ->
        board?.grid ?: emptyList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
