/*
 * Robolectric tests drive MainActivity through its WebView, its offline screen and its file
 * chooser. Helpers find the single WebView, fake network changes through the shadow
 * ConnectivityManager, and step the Compose clock through a retry. Each test checks that the
 * website url comes back once a page error or an outage ends, and that chosen files, or a cancel,
 * reach the page's callback.
 */
package com.example

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * single() throws unless exactly one focusable WebView exists.
     */
    private fun webView() = rule.activity.window.decorView.getFocusables(View.FOCUS_DOWN).filterIsInstance<WebView>().single()

    private fun text(id: Int) = rule.onNodeWithText(rule.activity.getString(id))

    private fun showsWebsite() = rule.runOnIdle {
        // lastLoadedUrl records the most recent loadUrl call on the shadow.
        assertEquals(rule.activity.getString(R.string.website_url), shadowOf(webView()).lastLoadedUrl)
    }

    private fun network(on: Boolean) = rule.runOnIdle {
        val connectivity = shadowOf(rule.activity.getSystemService(ConnectivityManager::class.java))
        // The default-network flag is updated before the callbacks fire.
        connectivity.setDefaultNetworkActive(on)
        val network = ShadowNetwork.newInstance(1)
        // Every registered callback is told, so any listener the activity holds sees the change.
        connectivity.networkCallbacks.forEach { if (on) it.onAvailable(network) else it.onLost(network) }
    }

    private fun retry() {
        text(R.string.no_internet_title).assertIsDisplayed()
        // Freezing the clock lets the short-lived connecting label be seen after one frame. The
        // clock then jumps 800 ms so the attempt can finish before auto-advance resumes.
        rule.mainClock.autoAdvance = false
        text(R.string.retry_button).performClick()
        rule.mainClock.advanceTimeByFrame()
        text(R.string.connecting).assertIsDisplayed()
        rule.mainClock.advanceTimeBy(800)
        rule.mainClock.autoAdvance = true
    }

    @Test
    fun startsOnWebsite() = showsWebsite()

    @Test
    fun offlineRetryKeepsRetryScreenUntilConnectionReturns() {
        network(false)
        retry()
        // A retry while still offline falls back to the retry button.
        text(R.string.retry_button).assertIsDisplayed()
        network(true)
        showsWebsite()
    }

    @Test
    fun pageErrorShowsRetryScreenUntilRetryOrReconnect() {
        // This reaches the client the app installed, which makes the call a real page error.
        val fail = { rule.runOnIdle { shadowOf(webView()).webViewClient.onReceivedError(webView(), -2, null, null) } }
        fail()
        retry()
        showsWebsite()
        fail()
        // A loss followed by a return of the network brings the site back without tapping retry.
        network(false)
        network(true)
        showsWebsite()
    }

    @Test
    fun fileChooserHandsChosenFilesToPage() {
        // Only createIntent matters here; the test checks that the activity launched that
        // GET_CONTENT intent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
            override fun getMode() = 0
            override fun getAcceptTypes() = null
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        var chosen: Array<Uri>? = null
        val activity = shadowOf(rule.activity)
        fun choose(resultCode: Int, data: Intent) {
            rule.runOnIdle { shadowOf(webView()).webChromeClient.onShowFileChooser(webView(), { chosen = it }, params) }
            val started = activity.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            activity.receiveResult(started.intent, resultCode, data)
        }
        val a = Uri.parse("content://a")
        val b = Uri.parse("content://b")
        // Two items in ClipData stand for a multi-select result, and they are expected in order.
        choose(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } })
        assertEquals(listOf(a, b), chosen?.toList())
        // The data is still set on this cancel, so getting null shows that the result code decides
        // the outcome.
        choose(Activity.RESULT_CANCELED, Intent().setData(a))
        assertEquals(null, chosen)
    }
}
