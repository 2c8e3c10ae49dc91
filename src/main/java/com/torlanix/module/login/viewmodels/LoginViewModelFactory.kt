/*
 * Creates LoginMainActivityViewModel from the login repository and the password setting
 * repository.
 */
package com.torlanix.module.login.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel

class LoginViewModelFactory(
    private val repo: LoginMainActivityRepo,
    private val pwRepo: PasswordSettingRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked; any request gets a LoginMainActivityViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginMainActivityViewModel(repo, pwRepo) as T
}
