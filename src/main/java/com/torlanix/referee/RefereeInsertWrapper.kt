/*
 * Holds the outcome of a referee registration; the defaults describe a failure with an empty name
 * and code and the Existing register type.
 */
package com.torlanix.referee

import com.torlanix.data.model.referee.RefereeRegisterType

class RefereeInsertWrapper(
    val isSuccess: Boolean = false,
    val refereeName: String = "",
    val refereeCode: String = "",
    val registerType: RefereeRegisterType = RefereeRegisterType.Existing,
)
