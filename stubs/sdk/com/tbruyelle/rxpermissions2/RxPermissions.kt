// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for runtime permissions through the
// activity's result API and reports whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class RxPermissions(private val activity: FragmentActivity) {
    private var onResult: ((Boolean) -> Unit)? = null
    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result -> onResult?.invoke(result.values.all { it }) }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String, onResult: (Boolean) -> Unit) {
        this.onResult = onResult
        launcher.launch(arrayOf(*permissions))
    }
}
