/*
 * Dagger wiring for the sale page list screen. The module holds the values it is built with and
 * passes them, unchanged and in order, into a new SalePageListPresenter. The component injects
 * that presenter into the fragment.
 */
package com.torlanix.category.di

import com.torlanix.category.SalePageListFragment
import com.torlanix.category.SalePageListMultiProductCardDataSource
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.category.salepagelist.SalePageListRecommendCRepo
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.productcard.repo.ProductCardConfig
import dagger.Component
import dagger.Module
import dagger.Provides

@Module
class SalePageListModule(
    private val view: SalePageListContract.View,
    private val shopId: Int,
    private val categoryId: Int,
    private val orderBy: OrderByEnum?,
    private val dataSource: SalePageListMultiProductCardDataSource,
    private val cardConfig: ProductCardConfig,
    private val recommendA: SalePageListRecommendARepo,
    private val recommendB: SalePageListRecommendBRepo,
    private val recommendC: SalePageListRecommendCRepo,
) {
    /**
     * Unscoped, so each request builds a new presenter from the same arguments. A null orderBy is
     * passed through as is.
     */
    @Provides
    fun providePresenter(): SalePageListPresenter =
        SalePageListPresenter(view, shopId, categoryId, orderBy, dataSource, cardConfig, recommendA, recommendB, recommendC)
}

@Component(modules = [SalePageListModule::class])
interface SalePageListComponent {
    fun inject(fragment: SalePageListFragment)
}
