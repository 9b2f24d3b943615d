package com.dravator.client.ui.fragment

import androidx.fragment.app.Fragment
import com.dravator.client.PermissionRequester

/**
 * Base of the client's fragments: permission results go to the PermissionRequester that asked.
 */
abstract class AbsBaseFragmentKt : Fragment() {
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
