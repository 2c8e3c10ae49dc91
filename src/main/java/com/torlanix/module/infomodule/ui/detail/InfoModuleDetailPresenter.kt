/*
 * Loads info-module detail data through the repository on a coroutine scope tied to the attached
 * view, then hands the items and the member's collected ids to the view. attachView must come
 * first, because fetchDataByType launches nothing while the scope is null. detachView cancels
 * running work but keeps the shared job active, so a later attach can reuse it. Sharing reads
 * share data from the repository and picks a category string resource by target type.
 */
package com.torlanix.module.infomodule.ui.detail

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.internal.StabilityInferred
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.module.base.R
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
internal class InfoModuleDetailPresenter(
    private val repo: InfoModuleDetailRepo,
) : InfoModuleDetailContract.Presenter {

    private var view: InfoModuleDetailContract.View? = null
    private var scope: CoroutineScope? = null
    /**
     * One parent job for every scope that attachView creates. Only its children are cancelled, so
     * it stays usable across detach and reattach.
     */
    private val job: CompletableJob = Job()
    /**
     * Read when attachView builds the scope, so tests must set it before attaching.
     */
    @VisibleForTesting
    var dispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Refilled on each successful fetch. The same list instance is passed to the view, so its
     * contents change if the view keeps it and another fetch completes.
     */
    private val memberCollectionIds = mutableListOf<String>()

    override fun attachView(view: InfoModuleDetailContract.View?) {
        scope = CoroutineScope(job + dispatcher)

        this.view = view
    }

    override fun detachView() {
        scope = null

        job.cancelChildren()
        view = null
    }

    fun fetchDataByType(
        type: TargetType?,
        infoDetailId: Int,
    ) {
        scope?.launch {
            // runCatching also catches CancellationException, so a fetch cancelled by detachView
            // ends in onFailure, where view is already null.
            runCatching {
                // Types other than Area, Article, Video and Album, including null, end the
                // coroutine without fetching or showing anything.
                val infoList = when (type) {
                    TargetType.Area -> {
                        repo.fetchInfoDetail(infoDetailId, InfoDetailViewHolderType.Area)
                    }
                    TargetType.Article -> {
                        repo.fetchInfoDetail(infoDetailId, InfoDetailViewHolderType.Article)
                    }
                    TargetType.Video -> {
                        repo.fetchInfoDetail(infoDetailId, InfoDetailViewHolderType.Video)
                    }
                    TargetType.Album -> {
                        repo.fetchInfoDetail(infoDetailId, InfoDetailViewHolderType.Album)
                    }
                    else -> return@launch
                }
                // Collected ids are fetched only after the detail fetch succeeds, and they replace
                // the previous ids before the view is updated.
                memberCollectionIds.apply { clear() }.addAll(repo.fetchCollectedIds())
                showInfoList(infoList)
            }.onFailure {
                // The error text is the throwable's toString, which includes its class name.
                view?.showError("$it")
            }
        }
    }

    fun share(infoDetailType: TargetType?) {
        // Returns without sharing when the repository has no share data. Area and null types also
        // share nothing.
        val infoData = repo.getShareData() ?: return
        val shareInfo = repo.getShareable()

        when (infoDetailType) {
            TargetType.Article ->
                view?.shareInfoModule(R.string.ga_category_share_infomodule_article, infoData.id, shareInfo)
            TargetType.Album ->
                view?.shareInfoModule(R.string.ga_category_share_infomodule_album, infoData.id, shareInfo)
            TargetType.Video ->
                view?.shareInfoModule(R.string.ga_category_share_infomodule_video, infoData.id, shareInfo)
            else -> {}
        }
    }

    @VisibleForTesting
    internal fun showInfoList(allList: List<InfoDetailWrapper>) {
        view?.showInfoItems(allList, memberCollectionIds)
    }
}
