/*
 * Event types for the checksum page: dialog messages, navigation steps, LINE binding results that
 * carry the login status and referee info, and resend outcomes. SingleLiveEvent hands each set
 * value to observers once rather than replaying it to a view that subscribes again.
 */
package com.torlanix.module.login.checksum

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.module.login.config.LoginStatus
import java.util.concurrent.atomic.AtomicBoolean

sealed class ChecksumDialogEvent(val message: String) {
    class VerifyError(message: String) : ChecksumDialogEvent(message)
    class NormalError(message: String) : ChecksumDialogEvent(message)
    class ServiceError(message: String) : ChecksumDialogEvent(message)
    class ChecksumFail(message: String) : ChecksumDialogEvent(message)
}

sealed class ChecksumNavEvent {
    object ToSettingPasswordPage : ChecksumNavEvent()
    object ToLoginMainPage : ChecksumNavEvent()
    object CompleteUpdateCellPhone : ChecksumNavEvent()
    class DoAfterLogin(val loginStatus: LoginStatus, val refereeInfo: RefereeInfo?) : ChecksumNavEvent()
}

sealed class ChecksumLineBindingEvent(val loginStatus: LoginStatus, val refereeInfo: RefereeInfo?) {
    class LineBindingError(val message: String, loginStatus: LoginStatus, refereeInfo: RefereeInfo?) :
        ChecksumLineBindingEvent(loginStatus, refereeInfo)
    class LineBindingSuccess(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) :
        ChecksumLineBindingEvent(loginStatus, refereeInfo)
    class LineBindingEmpty(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) :
        ChecksumLineBindingEvent(loginStatus, refereeInfo)
}

enum class ResendStatusEvent { Dialing, ResentSuccess, SmsOverTimes, DialOverTimes }

/** A LiveData whose value is delivered once, so a re-created view doesn't replay it. */
class SingleLiveEvent<T : Any> : MutableLiveData<T>() {
    /**
     * This flag is set by every setValue and cleared by the first observer that receives the
     * value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // With several observers, only the first to run gets the value, because the others find
        // the flag already cleared.
        super.observe(owner) { value -> if (pending.compareAndSet(true, false)) observer.onChanged(value) }
    }

    override fun setValue(value: T?) {
        // The flag must be set before super.setValue, which dispatches to active observers
        // immediately. postValue also ends up here on the main thread.
        pending.set(true)
        super.setValue(value)
    }
}
