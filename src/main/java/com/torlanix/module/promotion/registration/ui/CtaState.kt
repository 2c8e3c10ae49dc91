package com.torlanix.module.promotion.registration.ui

import com.torlanix.module.promotion.registration.domain.RegisterStatus

/**
 * Maps [RegisterStatus] and the optional registration start time to the CTA state shown to the
 * user. An available campaign whose [registerStartDateTime] is still after [now] is not open yet.
 */
fun RegisterStatus.toCtaState(
    registerStartDateTime: Long?,
    now: Long,
): CtaState =
    when (this) {
        RegisterStatus.Registered -> CtaState.Registered
        RegisterStatus.Selected -> CtaState.Selected
        RegisterStatus.Available -> {
            // A null start time counts as open. The comparison is strict, so start 1000 and now
            // 1000 gives RegisterNow.
            val notOpenYet = registerStartDateTime != null && registerStartDateTime > now
            if (notOpenYet) CtaState.NotOpenYet else CtaState.RegisterNow
        }
    }
