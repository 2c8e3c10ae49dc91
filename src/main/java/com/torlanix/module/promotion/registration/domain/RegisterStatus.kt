/*
 * Registration states of an order; from() matches names case-insensitively, and null or unknown
 * text gives Available.
 */
package com.torlanix.module.promotion.registration.domain

enum class RegisterStatus {
    Available,
    Registered,
    Selected,
    ;

    companion object {
        fun from(value: String?): RegisterStatus =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Available
    }
}
