/*
 * Shows the registration campaign list with a top bar, and routes register, refresh, paging and
 * tab actions to a shared view model. onCreate builds the view model, asks it to load the first
 * tab, then sets the Compose content. RegistrationCampaignScreen reads the view model's states,
 * pairs them by list type for the list screen, and keeps the confirm dialog's pending choice
 * locally. So a tap on register only records the choice, and the Register event is sent after the
 * user confirms. openPromotion turns a promotion's engine id into an Int and opens either its
 * detail page or its general page.
 */
package com.torlanix.module.promotion.registration.ui

import android.content.Context
import android.os.Bundle

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider

import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.compose.NyStyleTopAppBar
import com.torlanix.base.router.args.RegistrationCampaignArg
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.registration.data.RegistrationCampaignRepository
import com.torlanix.module.promotion.registration.domain.ChannelType
import com.torlanix.module.promotion.registration.domain.ListType
import com.torlanix.module.promotion.registration.domain.OrderItem
import com.torlanix.module.promotion.registration.domain.PromotionItem
import com.torlanix.module.promotion.registration.domain.RegisterOrderUseCase
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.theme.setThemeContent

internal class RegistrationCampaignActivity : NyBaseActionBarActivity() {

    /**
     * Read from the route arguments; its campaignType picks the tab loaded in onCreate.
     */
    private val campaignArg: RegistrationCampaignArg by routeArgs()
    /**
     * Assigned in onCreate before setThemeContent, so the Compose lambdas never read it
     * uninitialized.
     */
    private lateinit var viewModel: RegistrationCampaignListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same repository goes to both the factory and RegisterOrderUseCase, so listing and
        // registering use one instance.
        val repository = RegistrationCampaignRepository()
        viewModel = ViewModelProvider(
            this,
            RegistrationCampaignViewModelFactory(
                repository = repository,
                registerOrderUseCase = RegisterOrderUseCase(repository),
            ),
        )[RegistrationCampaignListViewModel::class.java]
        // Sent on every onCreate, including re-creation with a saved state, because nothing here
        // checks savedInstanceState.
        viewModel.onEvent(RegistrationListEvent.LoadTab(ListType.from(campaignArg.campaignType)))
        setThemeContent {
            Scaffold(
                topBar = {
                    NyStyleTopAppBar(
                        title = stringResource(R.string.promotion_registration_campaign_title),
                        onBackClick = { onBackPressedDispatcher.onBackPressed() },
                    )
                },
            ) { contentPadding ->
                RegistrationCampaignScreen(
                    viewModel = viewModel,
                    modifier = Modifier.padding(contentPadding),
                )
            }
        }
    }
}

@Composable
fun RegistrationCampaignScreen(
    viewModel: RegistrationCampaignListViewModel,
    modifier: Modifier = Modifier,
) {
    // Each delegated State read subscribes this composable, so a change to any of them recomposes
    // it.
    val selectedTab by viewModel.selectedTab
    val paginationState by viewModel.paginationState
    val isLoading by viewModel.isLoading
    // There is one section state for each list type and channel pair; below they are grouped per
    // list type, online first and in-store second.
    val availableOnline by viewModel.channelSectionState(ListType.Available, ChannelType.Online)
    val availableInStore by viewModel.channelSectionState(ListType.Available, ChannelType.InStore)
    val registeredOnline by viewModel.channelSectionState(ListType.Registered, ChannelType.Online)
    val registeredInStore by viewModel.channelSectionState(ListType.Registered, ChannelType.InStore)
    val isBusy by viewModel.isBusy
    val isRegisterSucceeded by viewModel.isRegisterSucceeded

    val context = LocalContext.current
    val successMessage = stringResource(R.string.promotion_registration_register_success)
    // Keyed on the flag, so the effect reruns when it changes; consumeRegisterSuccess resets it,
    // which lets a later success change the key and show the toast again.
    LaunchedEffect(isRegisterSucceeded) {
        if (isRegisterSucceeded) {
            ContextUtils.showToast(context, successMessage)
            viewModel.consumeRegisterSuccess()
        }
    }

    // Remembered once so the value stays stable across recompositions.
    val viewCreationBase = remember { System.currentTimeMillis() }
    // Holds the promotion and order awaiting confirmation. While it is non-null the dialog shows,
    // and both dialog actions clear it.
    var pendingRegistration by remember { mutableStateOf<Pair<PromotionItem, OrderItem>?>(null) }

    // The arguments are positional, so their order must match the list screen's parameters; the
    // register callback only stores the pending pair.
    RegistrationCampaignListScreen(
        selectedTab,
        paginationState,
        OrderChannelSectionState(availableOnline, availableInStore),
        OrderChannelSectionState(registeredOnline, registeredInStore),
        modifier,
        { viewModel.onEvent(RegistrationListEvent.SwitchTab(it)) },
        { openPromotion(context, it) },
        { promotion, order -> pendingRegistration = promotion to order },
        { viewModel.onEvent(RegistrationListEvent.LoadMoreAll) },
        isLoading,
        { promotion, order -> viewModel.canRegister(promotion.promotionEngineId, order) },
        { tab -> viewModel.isTabRefreshing(tab).value },
        { tab -> viewModel.onEvent(RegistrationListEvent.Refresh(tab)) },
        viewCreationBase,
    )

    // Confirm sends Register and then clears the pair, which closes the dialog; cancel only clears
    // it.
    pendingRegistration?.let { (promotion, order) ->
        RegisterConfirmDialog(
            {
                viewModel.onEvent(RegistrationListEvent.Register(promotion.promotionEngineId, order))
                pendingRegistration = null
            },
            { pendingRegistration = null }
        )
    }

    // Stays on screen for as long as isBusy is true; its dismiss action goes through the view
    // model.
    if (isBusy) {
        RegisterBusyDialog(
            { viewModel.dismissBusyDialog() }
        )
    }
}

/**
 * An id above Int.MAX_VALUE, such as 3000000000, makes toIntExact throw; the error is recorded and
 * the method returns without navigating.
 */
internal fun openPromotion(context: Context, promotion: PromotionItem) {
    val promotionEngineId: Int = try {
        Math.toIntExact(promotion.promotionEngineId)
    } catch (e: ArithmeticException) {
        NyCrashlytics.getInstance()
            .recordException(IllegalArgumentException("promotionEngineId overflow, skip navigation: ${promotion.promotionEngineId}", e))
        return
    }
    // hasDetailPage picks the detail route; otherwise the general promotion route gets the same
    // id.
    if (promotion.hasDetailPage) {
        SchemeRouter.navigateToPromotionDetail(context, promotionEngineId, null, false)
    } else {
        SchemeRouter.navigateToPromotion(context, promotionEngineId, false)
    }
}
