/*
 * Connects a WebView's file-chooser and geolocation requests to Android runtime permissions,
 * content-picker and camera intents, and output file Uris. handleFileChooser reads the chooser
 * params and either answers the ValueCallback with null at once or passes it, with the fragment,
 * to PermissionRequester inside an ImageChooserCallback, VideoChooserCallback or
 * FileChooserCallback. The object keeps no state: the intent and Uri builders work only from their
 * arguments.
 */
package com.dravator.client

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.dravator.client.ui.fragment.AbsBaseFragment
import com.dravator.client.ui.fragment.AbsBaseFragmentKt
import com.dravator.zxing.PermissionApplyInformDialog
import java.io.File

object FileChooserHelper {

    /**
     * 处理WebView文件选择器逻辑
     */
    fun handleFileChooser(
        fragment: AbsBaseFragment,
        callback: ValueCallback<Any?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (fileChooserParams?.isCaptureEnabled == true) {
            if (fileChooserParams.acceptTypes.isNotEmpty()) {
                val acceptType = fileChooserParams.acceptTypes[0]

                if (acceptType.isNotEmpty()) {
                    when {
                        // "image" is tested before "video", so a type containing both words takes
                        // the image branch.
                        acceptType.contains("image") -> {
                            PermissionRequester.request(
                                fragment,
                                ImageChooserCallback(callback, fragment)
                            )
                        }
                        acceptType.contains("video") -> {
                            PermissionRequester.request(
                                fragment,
                                VideoChooserCallback(callback, fragment)
                            )
                        }
                        else -> returnNullResult(callback)
                    }
                } else {
                    returnNullResult(callback)
                }
            } else {
                returnNullResult(callback)
            }
        } else {
            // Null params give isMultiple false.
            val isMultiple = fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE

            // Every dot is stripped from every entry, so ".pdf" becomes "pdf" and
            // "application/vnd.ms-excel" becomes "application/vndms-excel".
            val acceptTypes = fileChooserParams?.acceptTypes?.map {
                it.replace(".", "")
            }?.toTypedArray()

            if (acceptTypes != null) {
                if (acceptTypes.size == 1 &&
                    (acceptTypes[0].contains("image") || acceptTypes[0].contains("video"))
                ) {
                    PermissionRequester.request(
                        fragment,
                        FileChooserCallback(callback, fragment, isMultiple, arrayOf(acceptTypes[0]))
                    )
                } else {
                    PermissionRequester.request(
                        fragment,
                        FileChooserCallback(callback, fragment, isMultiple, acceptTypes)
                    )
                }
            } else {
                PermissionRequester.request(
                    fragment,
                    FileChooserCallback(callback, fragment, isMultiple, null)
                )
            }
        }
    }

    /**
     * 返回空结果
     */
    fun returnNullResult(callback: ValueCallback<Any?>?) {
        callback?.onReceiveValue(null)
    }

    /**
     * 请求位置权限
     */
    fun requestLocationPermission(
        fragment: AbsBaseFragmentKt,
        origin: String,
        callback: GeolocationPermissionsCallback,
        onRefuse: () -> Unit
    ) {
        // The explanation dialog is created only when fine or coarse location is missing;
        // otherwise it stays null and the dismiss call below does nothing.
        var dialog: PermissionApplyInformDialog? = null

        if (ActivityCompat.checkSelfPermission(
                fragment.requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                fragment.requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            dialog = PermissionApplyInformDialog(
                fragment.requireContext(),
                "应用权限使用说明",
                "应用获取您的位置权限用于获取定位信息"
            )
            dialog.show()
        }

        // The request runs whether or not both permissions are held. If any entry in the result
        // map is false, the origin is denied and onRefuse runs after the callback. Either way the
        // third argument false means the decision is not retained.
        PermissionRequester.request(fragment) { map ->
            dialog?.dismiss()
            if (map.containsValue(false)) {
                callback.invoke(origin, false, false)
                onRefuse.invoke()
            } else {
                callback.invoke(origin, true, false)
            }
        }
    }

    /**
     * 创建文件选择Intent
     */
    fun createGetContentIntent(mimeTypes: Array<String>?, multiple: Boolean): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            setType("*/*")
            if (mimeTypes != null && mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }
    }

    /**
     * 创建拍照Intent
     */
    fun createImageCaptureIntent(uri: Uri?): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Assigning flags replaces any earlier flags and lets the camera app read and write
            // the EXTRA_OUTPUT Uri. A null uri still puts a null extra.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    /**
     * 创建录像Intent
     */
    fun createVideoCaptureIntent(uri: Uri?): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    /**
     * 创建图片Uri
     */
    fun createImageUri(context: Context): Uri {
        // From Q on, the app's own Pictures folder is used, which can be null when external
        // storage is unavailable. Below Q a fixed folder on shared storage is used.
        val imagePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        } else {
            Environment.getExternalStorageDirectory().toString() +
                    File.separator + "ClientWebTakeImageProvider" + File.separator
        }

        // If the path is null, dirFile is null, and File(null, name) treats the name as a path
        // relative to the working directory.
        val dirFile = if (imagePath != null) File(imagePath) else null
        if (dirFile?.exists() == false) {
            dirFile.mkdirs()
        }

        // The name comes only from the millisecond clock, so two calls within the same millisecond
        // produce the same file.
        val file = File(
            dirFile,
            "img_${System.currentTimeMillis()}.png"
        )

        // From N on, a content Uri is built; getUriForFile throws if no FileProvider is set up
        // with this authority and a path that covers the file.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.ClientWebTakeImageProvider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 创建视频Uri
     */
    fun createVideoUri(context: Context): Uri {
        // Same as createImageUri but uses the Movies folder. Below Q, videos share the image
        // folder.
        val videoPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.path
        } else {
            Environment.getExternalStorageDirectory().toString() +
                    File.separator + "ClientWebTakeImageProvider" + File.separator
        }

        val dirFile = if (videoPath != null) File(videoPath) else null
        if (dirFile?.exists() == false) {
            dirFile.mkdirs()
        }

        val file = File(
            dirFile,
            "video_${System.currentTimeMillis()}.mp4"
        )

        // Videos use the same provider authority as images, so one provider must cover both
        // folders.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "${context.applicationContext.packageName}.ClientWebTakeImageProvider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }
}
