package com.torlanix.module.promotion.ui.v3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftItem
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.membercollection.MemberCollectionRepo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.util.LinkedList

/**
 * Loads the promotion into [view]: a promotion not started, ended or without any listed group is
 * refused with a closing message; a 401 answer asks the visitor to log in.
 */
class PromoteDetailPresenter(
    private val view: PromoteDetailFragment,
    private val promotionId: Int,
    private val isShoppingCart: Boolean,
    private val repo: PromoteDetailRepo,
) {
    private val scope = MainScope()
    private val rewardType = MutableLiveData<PromotionRewardType>()
    private val basketLoginVisibility = MutableLiveData<Boolean>()
    private var initialized = false
    private var groups = emptyList<PromotionEngineGroup>()
    private var currentTabId = ""
    private var categoryId = 0
    private val salePages = mutableMapOf<String, MutableList<PromotionSalePageWrapper>>()
    private val totalCounts = mutableMapOf<String, Int>()
    private var loading = false
    private var type: PromotionEngineTypeEnum? = null

    fun isInitialized() = initialized

    fun isShoppingCart() = isShoppingCart

    fun getPromotionId() = promotionId

    fun getGroupList() = groups

    fun getCurrentTabId() = currentTabId

    fun getRewardType(): LiveData<PromotionRewardType> = rewardType

    fun getBasketLoginVisibility(): LiveData<Boolean> = basketLoginVisibility

    fun getSalePageList(tabId: String): List<PromotionSalePageWrapper> = salePages[tabId].orEmpty()

    fun findSalePagePosition(salePageId: Long) =
        getSalePageList(currentTabId).indexOfFirst { it.getSalePage()?.salePageId == salePageId }

    fun getAdditionalInfo(): SalePageListingAdditionalInfo? = null

    fun isShowGroupNo() = type == PromotionEngineTypeEnum.DiscountReachGroupsPiece

    fun cancelRequests() {
        scope.coroutineContext.cancelChildren()
        loading = false
    }

    fun loadData() {
        view.showProgress()
        view.showDetailLoading()
        scope.launch {
            try {
                val detail = repo.getDetail(promotionId)
                val now = System.currentTimeMillis()
                when {
                    now < detail.startTime -> return@launch view.showNotStartedMessage()
                    now >= detail.endTime -> return@launch view.showDiscountEndMessage()
                }
                groups = repo.getGroups(promotionId).filter { it.salePageCount > 0 }
                if (groups.isEmpty()) return@launch view.showUnavailableMessage()
                view.setCategories(repo.getCategories(promotionId))
                showDetail(detail)
                view.setSalePageGroups(groups)
                view.setupBasketLayout(type)
                if (groups.size > 1) view.showPromotionTabs(type) else view.hidePromotionTabs()
                if (type == PromotionEngineTypeEnum.DiscountReachGroupsPiece && !tabHintConfirmed) view.showTabHint(type)
                initialized = true
                currentTabId = groups[0].groupId
                fetchPage()
                refreshBasket()
                view.showPendingMessages(LinkedList(detail.notices))
            } catch (e: PromotionApiException) {
                if (e.status == 401) view.showErrorDialog(e.message.orEmpty()) else view.showMessageDialog(e.message.orEmpty())
            } finally {
                view.hideProgress()
            }
        }
    }

    private fun showDetail(detail: PromotionEngineDetailData) {
        type = PromotionEngineTypeEnum.from(detail.promotionEngineType)
        rewardType.value = PromotionRewardType.entries.firstOrNull { it.name == detail.rewardType } ?: PromotionRewardType.Promote
        basketLoginVisibility.value = !LoginStatusHelper.isLoggedIn()
        view.resetDetailView()
        view.setTitle(detail.title)
        view.setDetailImage(detail.imageUrl)
        view.setTopBlock(detail.topBlock)
        view.setMemberLevelText(detail.memberLevelText)
        view.showPromotionRules(detail.rules, detail.rules.size > 1, detail.registration)
        view.setGiftItems(detail, detail.gifts.map { PromotionDetailGiftItem(it.title, it.qty) })
        view.setupExtraPurchase(detail)
        view.setDetailClickListener(detail)
        view.showDetailActions(detail)
        view.showDetailInfo()
        view.setDetailLayoutVisible(true)
    }

    fun onTabHintConfirmed(type: PromotionEngineTypeEnum) {
        tabHintConfirmed = true
    }

    fun onPageSelected(position: Int) {
        currentTabId = groups.getOrNull(position)?.groupId ?: return
        if (salePages[currentTabId] == null) fetchSalePages()
    }

    fun setSelectedCategory(item: CategoryTreeItem) {
        categoryId = item.getCategoryId()
    }

    fun resetSalePages() {
        cancelRequests()
        salePages.clear()
        totalCounts.clear()
    }

    fun fetchSalePages() {
        scope.launch { fetchPage() }
    }

    fun loadNextPage() {
        val loaded = getSalePageList(currentTabId).size
        if (loaded < (totalCounts[currentTabId] ?: 0)) fetchSalePages() else view.hideProgress()
    }

    private suspend fun fetchPage() {
        if (loading) return
        loading = true
        val tabId = currentTabId
        try {
            val list = salePages.getOrPut(tabId) { mutableListOf() }
            val page = repo.getSalePages(promotionId, tabId, categoryId, list.size, PAGE_SIZE)
            totalCounts[tabId] = page.totalCount
            list.addAll(page.salePages.map { PromotionSalePageWrapper(it, tabId) })
            view.refreshSalePages()
        } catch (e: PromotionApiException) {
            view.showSalePageError()
        } finally {
            loading = false
            view.hideProgress()
            // A tab selected while another tab's page was loading is fetched now.
            if (tabId != currentTabId && salePages[currentTabId] == null) fetchSalePages()
        }
    }

    /** Brings the basket bar to the basket the server keeps for this promotion. */
    fun refreshBasket() {
        scope.launch {
            runCatching { repo.getBasket(promotionId) }.onSuccess { view.setBasketItems(ArrayList(it.items)) }
        }
    }

    /**
     * A product with several skus opens the sku dialog, a bundle the web page, one sku is added
     * directly; a product not on sale shows its status.
     */
    fun fetchSalePageDetail(wrapper: PromotionSalePageWrapper?, position: Int) {
        val salePage = wrapper?.getSalePage() ?: return view.hideProgress()
        scope.launch {
            try {
                val detail = repo.getSalePageDetail(salePage.salePageId)
                view.hideProgress()
                val status = SalePageStatus.entries.firstOrNull { it.name == detail.statusDef } ?: SalePageStatus.IsClosed
                when {
                    status != SalePageStatus.Normal -> view.showSalePageStatusMessage(status)
                    salePage.isBundle -> view.openAddToBasketWeb(position, detail, wrapper.tabId)
                    detail.skus.size > 1 -> view.showSkuDialog(position, detail, wrapper.tabId)
                    else -> view.addItemWithWrapper(detail, wrapper, position, wrapper.tabId)
                }
            } catch (e: PromotionApiException) {
                view.hideProgress()
                view.showSalePageError()
            }
        }
    }

    /** Adds the sale page to the member's collection and takes the line out of the basket. */
    fun moveToFavorite(salePageId: Long, skuId: Long, related: List<RelatedItemGroupEntity>?, position: Int) {
        if (!LoginStatusHelper.isLoggedIn()) return view.showErrorDialog(view.getString(com.torlanix.module.promotion.R.string.promotion_login_to_collect))
        scope.launch {
            runCatching { MemberCollectionRepo().addCollection(salePageId) }
                .onSuccess { view.removeBasketItem(salePageId, skuId, related, position) }
                .onFailure { view.showSalePageError() }
        }
    }

    companion object {
        private const val PAGE_SIZE = 3
        private var tabHintConfirmed = false
    }
}
