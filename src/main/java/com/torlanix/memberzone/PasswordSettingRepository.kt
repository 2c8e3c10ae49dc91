package com.torlanix.memberzone

/** The member password setting calls of the member zone, shared with the login flow. */
class PasswordSettingRepository
