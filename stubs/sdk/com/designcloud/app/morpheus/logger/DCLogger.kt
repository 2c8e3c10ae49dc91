// Stand-in for the DesignCloud SDK's logger (com.designcloud.app.morpheus.logger).
package com.designcloud.app.morpheus.logger

import kotlinx.coroutines.flow.MutableStateFlow

enum class LogLevel(val value: Int) { Verbose(0), Debug(1), Info(2), Warn(3), Error(4), None(5) }

object DCLogger {
    @Suppress("ObjectPropertyName")
    val _logLevelThreshold = MutableStateFlow(LogLevel.Debug.value)
}
