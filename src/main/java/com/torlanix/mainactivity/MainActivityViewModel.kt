/*
 * Asks the repository for member tier events and, once the answer or an error arrives, has the
 * action controller do three things: queue a member tier popup for the first event if there is
 * one, mark the check done, and run its actions.
 */
package com.torlanix.mainactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable

class MainActivityViewModel(
    private val repo: MainActivityRepo,
    private val controller: MainActivityActionController,
) : ViewModel() {
    private val disposables = CompositeDisposable()

    /** Queues the member's first tier event, if any, and reports the member tier check. */
    fun loadMemberTierEvent() {
        disposables.add(
            repo.getMemberTierEvents().subscribe(
                { events ->
                    events.firstOrNull()?.let {
                        controller.setMemberTierEvent(MainActivityActionController.Event.ShowMemberTierEvent(it, it.title, it.listType))
                        controller.addAction(MainActivityActionController.MainPageActionType.MemberTier)
                    }
                    // Both the success and error paths mark the check done and run the actions, so
                    // the check counts as finished however the call ends.
                    controller.setMemberTierEventChecked(true)
                    controller.runActions()
                },
                {
                    controller.setMemberTierEventChecked(true)
                    controller.runActions()
                },
            ),
        )
    }

    override fun onCleared() {
        // Disposes the pending subscription so no controller call follows the view model's end.
        disposables.clear()
    }
}

class MainActivityViewModelFactory(
    private val repo: MainActivityRepo,
    private val controller: MainActivityActionController,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainActivityViewModel(repo, controller) as T
}
