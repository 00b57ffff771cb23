/*
 * Gives the UI the paged debate feed, taking pages from DebateRepository and caching them in the
 * view model's scope. The base view model is typed to FeedResponseWrapper and receives the
 * analytics helper.
 */
package flipboard.cn.ui.screens.debate

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import dagger.hilt.android.lifecycle.HiltViewModel

import flipboard.cn.data.remote.dto.VoteDetailResponse
import flipboard.cn.data.repository.DebateRepository
import flipboard.cn.model.FeedResponseWrapper
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.base.BaseViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

@HiltViewModel
class DebateFeedViewModel
    @Inject
    constructor(
        val debateRepository: DebateRepository,
        analytics: AnalyticsHelper,
    ) : BaseViewModel<FeedResponseWrapper>(analytics) {
        // The lazy delegate builds the flow on first access and returns that one flow to every
        // later reader; cachedIn keeps loaded pages across collectors until viewModelScope is
        // cleared.
        val debateList: Flow<PagingData<VoteDetailResponse>> by lazy {
            debateRepository.fetchDebateFeedData().cachedIn(viewModelScope)
        }
    }
