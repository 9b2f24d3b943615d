/*
 * Robolectric tests of XYCloudActivity, a screen that shows one web page under a title bar. Each
 * test opens the screen as a host app would: a plain activity calls XYCloudActivity.start, and the
 * screen is built from the intent that call started. The private extensions reach the screen's web
 * view, its Robolectric shadow and its chrome client, so a test can act as the WebView does:
 * report a title, show a file chooser, or ask for location. The tests then check the title bar
 * views, window flags, started intents, toasts and dialogs. Permission answers are fed back to the
 * screen's last recorded permission request.
 */
package com.dravator.client

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.GeolocationPermissions
import net.dravator.xycloud.dravator_xycloud.XYCloudActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.webkit.WebChromeClient as SystemChromeClient
import android.webkit.WebView as SystemWebView

@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    /**
     * Used to grant CAMERA before the screen opens, so the photo case goes straight to the camera.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val page = "https://activity.mainhost.example/cloud/page"

    /** Opens the page screen as a host app does, through XYCloudActivity.start. */
    private fun open(url: String): XYCloudActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        XYCloudActivity.start(host, url)
        // The host's shadow records the intent that start fired, and reading it consumes it.
        // Building the screen from that intent gives it the URL the same way a real start would.
        return Robolectric.buildActivity(XYCloudActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * The view is cast to the platform WebView so that Robolectric's ShadowWebView can be
     * extracted from it.
     */
    private val XYCloudActivity.page get() = fragment.webView.view as SystemWebView
    private val XYCloudActivity.shadowPage get() = Shadow.extract<ShadowWebView>(page)
    private val XYCloudActivity.chrome get() = shadowPage.webChromeClient
    /**
     * Kotlin's infix and binds tighter than !=, so the visibility bits are masked first. The
     * result is true when the flag's bit is set.
     */
    private fun XYCloudActivity.ui(flag: Int) = window.decorView.systemUiVisibility and flag != 0

    /**
     * Only mode, accept types and capture carry meaning. Title, filename hint and createIntent all
     * return null.
     */
    private fun chooser(capture: Boolean, multiple: Boolean, vararg types: String) = object : SystemChromeClient.FileChooserParams() {
        override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent(): Intent? = null
    }

    /** Shows the file chooser as the page's file input does; the page's answer lands in answer[0]. */
    private fun XYCloudActivity.pick(params: SystemChromeClient.FileChooserParams, answer: Array<Array<Uri>?>) {
        // Resetting to an empty array before each call means a null afterwards can only come from
        // the screen's own answer, not from an earlier test step.
        answer[0] = arrayOf()
        chrome.onShowFileChooser(page, { answer[0] = it }, params)
    }

    private fun XYCloudActivity.answerPermissions(vararg grants: Int) {
        // Grants are matched to requestedPermissions by position. For example, (GRANTED, DENIED)
        // against [CAMERA, RECORD_AUDIO] denies the microphone.
        val request = shadowOf(this).lastRequestedPermission
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
    }

    @Test
    fun pageScreenShowsTitleGoesBackAndShares() {
        val screen = open("$page?showOutlinkMenu=1")
        assertEquals("$page?showOutlinkMenu=1", screen.shadowPage.lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.flTitleBar.visibility)
        assertEquals(View.VISIBLE, screen.ivShare.visibility)
        screen.chrome.onReceivedTitle(screen.page, "签到有礼")
        assertEquals("签到有礼", screen.tvTitle.text)

        screen.ivShare.performClick()
        // Clicking share asks the page for getShareParams. The test then plays the page's reply
        // through the recorded callback, and the toast shows a fixed prefix followed by the raw
        // JSON.
        assertEquals("javascript:getShareParams()", screen.shadowPage.lastEvaluatedJavascript)
        screen.shadowPage.lastEvaluatedJavascriptCallback.onReceiveValue("{\"title\":\"签到\"}")
        assertEquals("你点击了分享{\"title\":\"签到\"}", ShadowToast.getTextOfLatestToast())

        // the user follows a link in the page
        screen.shadowPage.pushEntryToHistory(page)
        // With two history entries the view can go back once. The first back click calls goBack
        // and keeps the screen open; after that nothing is left to go back to, so the second click
        // finishes the screen.
        screen.shadowPage.pushEntryToHistory("$page/next")
        screen.ivBack.performClick()
        assertEquals(1, screen.shadowPage.goBackInvocations)
        assertFalse(screen.isFinishing)
        screen.ivBack.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun titleBarFollowsUrlParameters() {
        // The title bar is hidden in three ways: hideTopView=1 directly, the same parameter inside
        // an encoded redirectUrl, and the application-o2o path with no parameters at all.
        assertEquals(View.GONE, open("$page?hideTopView=1").flTitleBar.visibility)
        assertEquals(View.GONE, open("$page?redirectUrl=" + Uri.encode("$page?hideTopView=1")).flTitleBar.visibility)
        assertEquals(View.GONE, open("https://market.mainhost.example/application-o2o/home").flTitleBar.visibility)
        assertEquals(View.GONE, open("$page?showOutlinkMenu=0").ivShare.visibility)
    }

    @Test
    fun statusBarFollowsUrlParameters() {
        // showStatusBar=1 gives a white status bar with the light-status flag set, so the icons
        // are drawn dark.
        val white = open("$page?showStatusBar=1")
        assertEquals(Color.WHITE, white.window.statusBarColor)
        assertTrue(white.ui(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))

        // showStatusBar=0 lays the page out under a transparent status bar and also hides the
        // title bar.
        val under = open("$page?showStatusBar=0")
        assertEquals(View.GONE, under.flTitleBar.visibility)
        assertEquals(Color.TRANSPARENT, under.window.statusBarColor)
        assertTrue(under.ui(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))

        // The o2o path gets an orange bar (#FF5A1E) with the light-status flag off.
        val o2o = open("https://market.mainhost.example/application-o2o/home")
        assertEquals(Color.parseColor("#FF5A1E"), o2o.window.statusBarColor)
        assertFalse(o2o.ui(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR))
    }

    @Test
    fun fileChooserAnswersWithPhotoAndPickedFiles() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = open(page)
        val answer = arrayOfNulls<Array<Uri>>(1)
        screen.pick(chooser(true, false, "image/*"), answer)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera writes to the EXTRA_OUTPUT Uri. A RESULT_OK with no data intent then answers
        // with that same Uri.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.galvovex.product.ClientWebTakeImageProvider", photo.authority)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), answer[0])

        // A leading dot is stripped from an extension (".png" becomes "png"), while a MIME type
        // passes through unchanged. Multiple mode sets EXTRA_ALLOW_MULTIPLE.
        screen.pick(chooser(false, true, ".png", "application/pdf"), answer)
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertArrayEquals(arrayOf("png", "application/pdf"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val picked = arrayOf(Uri.parse("content://media/1"), Uri.parse("content://media/2"))
        // Several picks come back as ClipData items, and the answer lists them in the same order.
        val result = Intent().apply { clipData = ClipData.newRawUri("", picked[0]).apply { addItem(ClipData.Item(picked[1])) } }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result)
        assertArrayEquals(picked, answer[0])
    }

    @Test
    fun fileChooserAnswersNullOnDenialCancelOrUnknownCapture() {
        val screen = open(page)
        val answer = arrayOfNulls<Array<Uri>>(1)
        screen.pick(chooser(true, false, "video/*"), answer)
        // Capturing video asks for CAMERA and RECORD_AUDIO together. Denying either one answers
        // null.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        screen.answerPermissions(PERMISSION_GRANTED, PERMISSION_DENIED)
        assertNull(answer[0])

        screen.pick(chooser(true, false, "audio/*"), answer)
        assertNull(answer[0])

        // With no capture, the picker carries the accept type exactly as given. A cancel answers
        // null.
        screen.pick(chooser(false, false, "image/*"), answer)
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf("image/*"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertNull(answer[0])
    }

    @Test
    fun locationIsAskedWithExplanationThenAllowedOrRefused() {
        val screen = open(page)
        val decisions = ArrayList<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> decisions.add("$origin $allow") }
        // A location prompt shows an explanation dialog and requests permissions. Granting both
        // closes the dialog and calls the callback with true for the origin.
        screen.chrome.onGeolocationPermissionsShowPrompt("https://activity.mainhost.example", callback)
        val explanation = ShadowDialog.getLatestDialog()
        assertTrue(explanation.isShowing)
        screen.answerPermissions(PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertFalse(explanation.isShowing)

        screen.chrome.onGeolocationPermissionsShowPrompt("https://activity.mainhost.example", callback)
        // Denying both calls the callback with false and shows the refusal toast.
        screen.answerPermissions(PERMISSION_DENIED, PERMISSION_DENIED)
        assertEquals(listOf("https://activity.mainhost.example true", "https://activity.mainhost.example false"), decisions)
        assertEquals("未获得定位权限", ShadowToast.getTextOfLatestToast())
    }
}
