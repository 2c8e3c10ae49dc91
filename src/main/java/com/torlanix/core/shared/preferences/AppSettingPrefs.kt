package com.torlanix.core.shared.preferences

import android.content.Context

/** The app's stored settings. */
class AppSettingPrefs(context: Context)
