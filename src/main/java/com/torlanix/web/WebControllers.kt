/*
 * Gives any Context a factory call for a new NyWebController.
 */
package com.torlanix.web

import android.content.Context
import com.torlanix.core.web.core.NyWebController

fun Context.createWebController(): NyWebController = NyWebController.newInstance()
