/*
 * When the view is created, this page loads the country list and the registration setting, then
 * sends a verification code for the entered phone. The chosen country code sits in a field that
 * sending reads. A send tapped before the country list arrives is therefore rejected as invalid.
 * The send answer sets the shared login type and opens the checksum page with the verify type,
 * country code and phone. All three requests are added to the composite disposable helper, and the
 * reCAPTCHA client lives from onCreate to onDestroy.
 */
package com.torlanix.module.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.config.VerifyCodeSmsType
import com.torlanix.data.model.login.VerifyCodeRequest
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.phoneinput.PhoneNumberInputRepository
import com.torlanix.nineyirouter.routeargs.argsgen.LoginChecksumFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.routeargs.argsgen.toLoginChecksum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The login main page: the phone number with the shop's country code (the one of the app's locale
 * when the shop has it). Sending asks the server for a code and opens the code page: register for a
 * new phone, login for a member's.
 */
class LoginMainFragment : AbstractLoginFragment() {

    /**
     * This view model is shared with the host activity and its other login pages.
     */
    private val mainViewModel: LoginMainActivityViewModel by activityViewModels()
    private val recaptchaClient = NyRecaptchaClient()
    /**
     * The code stays empty until the country list loads, and an empty code blocks sending.
     */
    private var countryCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getComponent().inject(this)
        // loginActivity is set here because sendCode navigates through it.
        loginActivity = requireActivity()
        // The client is attached here and released in onDestroy; sendCode reads a token from it in
        // between.
        recaptchaClient.attach(loginActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val countryView = view.findViewById<TextView>(R.id.login_country_code)
        val phoneView = view.findViewById<EditText>(R.id.login_phone)
        val repository = PhoneNumberInputRepository(requireContext())
        mCompositeDisposableHelper.add(
            repository.fetchCountryProfileList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val profiles = response.countryProfileList
                    // The full country list is stored on LoginMainManager.
                    LoginMainManager.getInstance().countryProfiles = profiles
                    // The profile whose locale matches the app's locale wins, otherwise the first
                    // one does. An empty list leaves the code empty, so sending stays blocked.
                    val profile = profiles.firstOrNull { it.locale == repository.getLocale() } ?: profiles.firstOrNull()
                    countryCode = profile?.code ?: ""
                    countryView.text = getString(R.string.login_country_code_format, countryCode)
                }, { showError(view, it.message) }),
        )
        mCompositeDisposableHelper.add(
            TorlaNixApiClient.service().getRegistrationSetting(NyConfigV2.shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ RegisterMustFillInfoHolder.setRegistrationSettingMember(it) }, { showError(view, it.message) }),
        )
        view.findViewById<View>(R.id.login_send_code).setOnClickListener {
            val phone = phoneView.text.toString().trim()
            // The trimmed phone must be 8 to 10 digits, so "12345678" passes while "1234-5678" or
            // a 7-digit number fails.
            if (countryCode.isEmpty() || !phone.matches(Regex("\\d{8,10}"))) {
                showError(view, getString(R.string.login_phone_invalid))
            } else {
                sendCode(view, phone)
            }
        }
    }

    private fun sendCode(view: View, phone: String) {
        // smsType is always register-member; the server's isMember answer decides between login
        // and register afterwards. The reCAPTCHA token is read at send time.
        val request = VerifyCodeRequest(
            shopId = NyConfigV2.shopId,
            countryCode = countryCode,
            phone = phone,
            smsType = VerifyCodeSmsType.REGISTER_MEMBER.value,
            recaptchaToken = recaptchaClient.getToken(),
        )
        mCompositeDisposableHelper.add(
            TorlaNixApiClient.service().sendVerifyCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    mainViewModel.loginType = if (answer.isMember) LoginType.OtpLogin else LoginType.OtpRegister
                    // The verify type's name, not the enum itself, goes into the route args.
                    val verifyType = if (answer.isMember) LoginChecksumVerifyType.Login else LoginChecksumVerifyType.Register
                    withDefaultContainer(
                        NyRouteDestinations.toLoginChecksum(
                            LoginChecksumFragmentArgs(verifyType.name, countryCode, phone),
                        ),
                    ).navigate(loginActivity)
                }, { showError(view, it.message) }),
        )
    }

    private fun showError(view: View, message: String?) {
        // All errors share one text view. Each message replaces the last, and a null message
        // clears it.
        view.findViewById<TextView>(R.id.login_error).text = message
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the client attached in onCreate.
        recaptchaClient.release()
    }
}
