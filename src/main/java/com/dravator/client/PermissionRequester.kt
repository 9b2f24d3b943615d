package com.dravator.client

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.tencent.smtt.sdk.ValueCallback
import com.dravator.client.ui.fragment.AbsBaseFragment
import com.dravator.client.ui.fragment.AbsBaseFragmentKt

/**
 * Asks a client fragment's missing runtime permissions and hands back permission -> granted; with
 * nothing missing it answers at once.
 */
object PermissionRequester {
    private val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val waiting = HashMap<Int, (Map<String, Boolean>) -> Unit>()
    private var nextRequestCode = 1

    fun request(fragment: AbsBaseFragmentKt, callback: ChooserCallback) =
        request(fragment, callback.permissions, callback::onPermissionResult)

    /** Without a list, asks the location permissions, as a page's location request needs. */
    fun request(
        fragment: AbsBaseFragmentKt,
        permissions: Array<String> = LOCATION,
        onResult: (Map<String, Boolean>) -> Unit
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onResult(permissions.associateWith { true })
            return
        }
        val requestCode = nextRequestCode++
        // A request the user cancels comes back empty: what was asked counts as denied.
        waiting[requestCode] = { granted -> onResult(missing.associateWith { granted[it] == true }) }
        fragment.requestPermissions(missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val onResult = waiting.remove(requestCode) ?: return
        onResult(permissions.indices.associate { permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED) })
    }
}

/**
 * A page's file input waiting on an app that the activity starts; answers the page with the
 * Uris picked or made, or null on a denied permission or a cancel.
 */
abstract class ChooserCallback(
    private val callback: ValueCallback<Any?>?,
    protected val fragment: AbsBaseFragment,
    val permissions: Array<String>
) {
    companion object {
        const val REQUEST_CODE = 0x1F1
    }

    abstract fun createIntent(): Intent

    abstract fun parseResult(data: Intent?): Array<Uri>?

    fun onPermissionResult(result: Map<String, Boolean>) {
        if (result.containsValue(false)) {
            FileChooserHelper.returnNullResult(callback)
            return
        }
        fragment.chooserCallback = this
        fragment.requireActivity().startActivityForResult(createIntent(), REQUEST_CODE)
    }

    fun onActivityResult(resultCode: Int, data: Intent?) {
        callback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) parseResult(data) else null)
    }
}

/** Camera or recorder writing to a Uri of ClientWebTakeImageProvider; the page gets that Uri. */
abstract class CaptureChooserCallback(
    callback: ValueCallback<Any?>?,
    fragment: AbsBaseFragment,
    permissions: Array<String>,
    private val createUri: (Context) -> Uri,
    private val createCaptureIntent: (Uri?) -> Intent
) : ChooserCallback(callback, fragment, permissions) {
    private var uri: Uri? = null

    override fun createIntent() = createCaptureIntent(createUri(fragment.requireContext()).also { uri = it })

    override fun parseResult(data: Intent?) = uri?.let { arrayOf(it) }
}

class ImageChooserCallback(callback: ValueCallback<Any?>?, fragment: AbsBaseFragment) : CaptureChooserCallback(
    callback, fragment, arrayOf(Manifest.permission.CAMERA),
    FileChooserHelper::createImageUri, FileChooserHelper::createImageCaptureIntent
)

class VideoChooserCallback(callback: ValueCallback<Any?>?, fragment: AbsBaseFragment) : CaptureChooserCallback(
    callback, fragment, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
    FileChooserHelper::createVideoUri, FileChooserHelper::createVideoCaptureIntent
)

/** The system picker; needs no permission. */
class FileChooserCallback(
    callback: ValueCallback<Any?>?,
    fragment: AbsBaseFragment,
    private val multiple: Boolean,
    private val mimeTypes: Array<String>?
) : ChooserCallback(callback, fragment, emptyArray()) {

    override fun createIntent() = FileChooserHelper.createGetContentIntent(mimeTypes, multiple)

    override fun parseResult(data: Intent?): Array<Uri>? {
        val clip = data?.clipData
        if (clip != null) return Array(clip.itemCount) { clip.getItemAt(it).uri }
        return data?.data?.let { arrayOf(it) }
    }
}
