/*
 * A serializable route argument that names an info-module item by its kind and id.
 */
package com.torlanix.base.router.args

import com.torlanix.base.data.enumator.TargetType
import java.io.Serializable

data class InfoModuleDetailArg(val type: TargetType, val id: Int) : Serializable
