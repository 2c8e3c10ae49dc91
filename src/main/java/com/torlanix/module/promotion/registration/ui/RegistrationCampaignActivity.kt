package com.torlanix.module.promotion.registration.ui

import android.os.Bundle

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider

import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.compose.NyStyleTopAppBar
import com.torlanix.base.router.args.RegistrationCampaignArg
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.registration.data.RegistrationCampaignRepository
import com.torlanix.module.promotion.registration.domain.ListType
import com.torlanix.module.promotion.registration.domain.RegisterOrderUseCase
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.theme.setThemeContent

internal class RegistrationCampaignActivity : NyBaseActionBarActivity() {

    private val campaignArg: RegistrationCampaignArg by routeArgs()
    private lateinit var viewModel: RegistrationCampaignListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = RegistrationCampaignRepository()
        // The factory is only used when no view model exists yet for this activity; after
        // recreation the kept instance is returned.
        viewModel = ViewModelProvider(
            this,
            RegistrationCampaignViewModelFactory(
                repository = repository,
                registerOrderUseCase = RegisterOrderUseCase(repository),
            ),
        )[RegistrationCampaignListViewModel::class.java]
        // Sent on every onCreate, so the tab from the route argument is loaded again after
        // recreation too.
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
