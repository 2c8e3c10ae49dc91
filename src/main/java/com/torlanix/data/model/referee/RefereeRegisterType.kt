/*
 * The two kinds of referee registration: New and Existing.
 */
package com.torlanix.data.model.referee

enum class RefereeRegisterType { New, Existing }
