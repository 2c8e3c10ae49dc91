package com.torlanix.module.promotion.registration.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlanix.TorlaNixApp
import com.torlanix.base.utils.ContextUtils
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.registration.data.RegistrationCampaignRepository
import com.torlanix.module.promotion.registration.domain.ChannelType
import com.torlanix.module.promotion.registration.domain.ListType
import com.torlanix.module.promotion.registration.domain.OrderItem
import com.torlanix.module.promotion.registration.domain.PromotionItem
import com.torlanix.module.promotion.registration.domain.RegisterOrderUseCase
import com.torlanix.module.promotion.registration.domain.RegisterStatus
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/** The promotions of one tab and channel loaded so far; [nextCursor] is null when all are loaded. */
data class ChannelSectionState(
    val promotions: List<PromotionItem> = emptyList(),
    val nextCursor: String? = null,
    val loaded: Boolean = false,
)

data class OrderChannelSectionState(
    val online: ChannelSectionState,
    val inStore: ChannelSectionState,
)

/** Paging of the selected tab: [canLoadMore] while a channel has a next page. */
data class PaginationState(
    val canLoadMore: Boolean = false,
    val isLoadingMore: Boolean = false,
)

class RegistrationCampaignListViewModel internal constructor(
    private val repository: RegistrationCampaignRepository,
    private val registerOrderUseCase: RegisterOrderUseCase,
) : ViewModel() {

    private val sections = ListType.entries.associateWith { tab ->
        ChannelType.entries.associateWith { mutableStateOf(ChannelSectionState()) }
    }
    private val refreshing = ListType.entries.associateWith { mutableStateOf(false) }
    private val _selectedTab = mutableStateOf(ListType.Available)
    private val _paginationState = mutableStateOf(PaginationState())
    private val _isLoading = mutableStateOf(false)
    private val _isBusy = mutableStateOf(false)
    private val _isRegisterSucceeded = mutableStateOf(false)
    private var collectedIds: Set<String>? = null

    val selectedTab: State<ListType> = _selectedTab
    val paginationState: State<PaginationState> = _paginationState
    val isLoading: State<Boolean> = _isLoading
    val isBusy: State<Boolean> = _isBusy
    val isRegisterSucceeded: State<Boolean> = _isRegisterSucceeded

    fun channelSectionState(tab: ListType, channel: ChannelType): State<ChannelSectionState> =
        section(tab, channel)

    fun isTabRefreshing(tab: ListType): State<Boolean> = refreshing.getValue(tab)

    fun onEvent(event: RegistrationListEvent) {
        when (event) {
            is RegistrationListEvent.LoadTab -> selectTab(event.tab)
            is RegistrationListEvent.SwitchTab -> selectTab(event.tab)
            is RegistrationListEvent.LoadMore -> viewModelScope.launch { loadMore(event.tab, listOf(event.channel)) }
            RegistrationListEvent.LoadMoreAll -> viewModelScope.launch { loadMore(_selectedTab.value, ChannelType.entries) }
            is RegistrationListEvent.Refresh -> refresh(event.tab)
            is RegistrationListEvent.Register -> register(event.promotionEngineId, event.order)
        }
    }

    fun canRegister(promotionEngineId: Long, order: OrderItem): Boolean {
        val promotion = sections.getValue(ListType.Available).values
            .flatMap { it.value.promotions }
            .firstOrNull { it.promotionEngineId == promotionEngineId }
        val started = (promotion?.registerStartDateTime ?: 0L) <= System.currentTimeMillis()
        return !_isBusy.value && order.registerStatus == RegisterStatus.Available && started
    }

    fun consumeRegisterSuccess() {
        _isRegisterSucceeded.value = false
    }

    /** Hides the busy dialog; a register already sent still completes. */
    fun dismissBusyDialog() {
        _isBusy.value = false
    }

    private fun section(tab: ListType, channel: ChannelType): MutableState<ChannelSectionState> =
        sections.getValue(tab).getValue(channel)

    private fun selectTab(tab: ListType) {
        _selectedTab.value = tab
        updatePagination()
        if (sections.getValue(tab).values.any { it.value.loaded }) return
        viewModelScope.launch {
            _isLoading.value = true
            if (collectedIds == null) {
                collectedIds = runCatching { repository.fetchCollectedIds().toSet() }.getOrNull()
            }
            loadFirstPages(tab)
            _isLoading.value = false
        }
    }

    private fun refresh(tab: ListType) {
        viewModelScope.launch {
            refreshing.getValue(tab).value = true
            loadFirstPages(tab)
            refreshing.getValue(tab).value = false
        }
    }

    private fun register(promotionEngineId: Long, order: OrderItem) {
        if (!canRegister(promotionEngineId, order)) return
        _isBusy.value = true
        viewModelScope.launch {
            val result = registerOrderUseCase(order, listOf(promotionEngineId))
            _isBusy.value = false
            if (result.isSuccess) {
                _isRegisterSucceeded.value = true
                ListType.entries.forEach { loadFirstPages(it) }
            } else {
                val context = TorlaNixApp.getAppContext()
                ContextUtils.showToast(context, context.getString(R.string.promotion_registration_register_failed))
            }
        }
    }

    private suspend fun loadFirstPages(tab: ListType) {
        ChannelType.entries.map { channel ->
            viewModelScope.async {
                val page = runCatching { repository.displayList(tab, channel) }.getOrNull()
                section(tab, channel).value = ChannelSectionState(
                    promotions = page?.items.orEmpty().map(::markCollected),
                    nextCursor = page?.nextCursor,
                    loaded = true,
                )
            }
        }.awaitAll()
        updatePagination()
    }

    private suspend fun loadMore(tab: ListType, channels: List<ChannelType>) {
        if (_paginationState.value.isLoadingMore) return
        _paginationState.value = _paginationState.value.copy(isLoadingMore = true)
        channels.forEach { channel ->
            val current = section(tab, channel).value
            val cursor = current.nextCursor ?: return@forEach
            runCatching { repository.displayList(tab, channel, cursor) }.onSuccess { page ->
                section(tab, channel).value = current.copy(
                    promotions = current.promotions + page.items.map(::markCollected),
                    nextCursor = page.nextCursor,
                )
            }
        }
        _paginationState.value = PaginationState()
        updatePagination()
    }

    private fun markCollected(promotion: PromotionItem): PromotionItem =
        promotion.copy(isCollected = collectedIds.orEmpty().contains(promotion.promotionEngineId.toString()))

    private fun updatePagination() {
        val canLoadMore = sections.getValue(_selectedTab.value).values.any { it.value.nextCursor != null }
        _paginationState.value = _paginationState.value.copy(canLoadMore = canLoadMore)
    }
}

internal class RegistrationCampaignViewModelFactory(
    private val repository: RegistrationCampaignRepository,
    private val registerOrderUseCase: RegisterOrderUseCase,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RegistrationCampaignListViewModel(repository, registerOrderUseCase) as T
}
