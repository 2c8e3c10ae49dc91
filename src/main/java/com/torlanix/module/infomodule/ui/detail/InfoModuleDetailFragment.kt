/*
 * Shows an info module's detail as one list. The presenter loads it by the route's type and id and
 * calls back showInfoItems or showError. The products among the rows go to the product-card view
 * model first, then the adapter gets the whole list. Taps in the rows come back through the item
 * listener and are routed to URLs, the product page or the sale-page bundle page. The share menu
 * item asks the presenter, which calls shareInfoModule with the data to send.
 */
package com.torlanix.module.infomodule.ui.detail

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.MenuProvider
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.activity.FragmentHostActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.args.InfoModuleDetailArg
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.productPage
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.share.ShareableV2

/** The detail of an info-module article, album, video or area, with its products and a share action. */
internal class InfoModuleDetailFragment : Fragment(R.layout.infomodule_detail_fragment),
    InfoModuleDetailContract.View, InfoModuleDetailAdapter.OnDetailItemListener {

    /**
     * These are the route arguments; type and id decide what the presenter loads and what it
     * shares.
     */
    private val args: InfoModuleDetailArg by routeArgs()
    /**
     * The presenter is created with the fragment, attached in onViewCreated and detached in
     * onDestroyView, so it is tied to the view's lifetime.
     */
    private val presenter = InfoModuleDetailPresenter(InfoModuleDetailRepo())
    private lateinit var adapter: InfoModuleDetailAdapter
    private lateinit var list: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = InfoModuleDetailAdapter(this, viewLifecycleOwner, ProductCardVideoActivationManager.getInstance(requireContext()))
        adapter.setItemListener(this)
        list = view.findViewById(R.id.infomodule_detail_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The provider is bound to viewLifecycleOwner, so the share item is removed with the view
        // and not added twice when the view is re-created.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.menu_share)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_share) presenter.share(args.type)
                // It returns true only for the share item, so other menu items still reach their
                // own handlers.
                return menuItem.itemId == R.id.menu_share
            }
        }, viewLifecycleOwner)
        // The view is attached before fetching so the presenter has somewhere to deliver the
        // result.
        presenter.attachView(this)
        presenter.fetchDataByType(args.type, args.id)
    }

    override fun onDestroyView() {
        presenter.detachView()
        // The list's current child views are handed to the video activation manager to release
        // before the view goes away.
        ProductCardVideoActivationManager.getInstance(requireContext()).release(list.children.toList())
        super.onDestroyView()
    }

    override fun showInfoItems(allList: List<InfoDetailWrapper>, memberCollectionIds: List<String>) {
        // The card data is set before the adapter refresh, so grid rows find their product when
        // bound. The repo numbers products 0 to n-1 in product order. Filtering the rows keeps
        // that order, so position i in this list is product index i.
        ViewModelProvider(this, ProductCardViewModelFactory(requireContext()))
            .get(ProductCardViewModel::class.java)
            .dataSource.setProducts(allList.filterIsInstance<InfoCommonDetailItemListWrapper>().map { it.product }, memberCollectionIds)
        // The adapter gets a copy of the rows, followed by a full refresh because the whole list
        // is replaced at once.
        adapter.setItems(ArrayList(allList))
        adapter.notifyDataSetChanged()
    }

    /**
     * A null message leaves the error view empty but still makes it visible.
     */
    override fun showError(errMsg: String?) {
        requireView().findViewById<TextView>(R.id.infomodule_detail_error).apply {
            text = errMsg
            isVisible = true
        }
    }

    /**
     * categoryName is a string resource id used as the analytics category. The sent text is the
     * shareable's title, a newline, then its link.
     */
    override fun shareInfoModule(categoryName: Int, infoDataId: Int, shareable: ShareableV2.InfoModuleShareable) {
        AnalyticsManager.getInstance().sendGaEvent(getString(categoryName), getString(R.string.ga_action_share), infoDataId.toString())
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${shareable.title}\n${shareable.createLink()}")
        startActivity(Intent.createChooser(send, null))
    }

    /**
     * The newer WebView callback is reduced to its URL string and handled like the older one.
     */
    override fun onWebResourceRequest(view: WebView?, request: WebResourceRequest?) {
        shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    /**
     * Any non-null URL goes to the app's URL router and counts as handled; false is returned only
     * for a null URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let { UrlDeterminerRegistry.navigate(requireActivity(), it) }
        return url != null
    }

    /**
     * This navigates to the tapped image's URL. A null list or a position outside it does nothing.
     */
    override fun onAlbumClick(list: ArrayList<String>?, item: InfoAlbumDetailDataWrapper?, position: Int) {
        list?.getOrNull(position)?.let { UrlDeterminerRegistry.navigate(requireActivity(), it) }
    }

    override fun onSalePageClick(salePageId: Int) {
        NyRouteDestinations.productPage(salePageId).navigate(requireContext())
    }

    /**
     * This opens the sale-page bundle web page with the addToCart action for that sale page id.
     */
    override fun onSalePageActionClick(salePageId: Int) {
        NyRouteDestinations.toSalePageBundleWeb(SalePageBundleWebArgs(salePageId.toString(), "", "addToCart", "", null))
            .navigate(requireContext())
    }
}

/** Host of the info-module detail route. */
class InfoModuleActivity : FragmentHostActivity(R.layout.infomodule_activity, R.id.infomodule_fragment_container)
