/*
 * Embeds a WebView in Compose that loads the given url once, when the view is first built. It
 * reports every page load error to onErrorCallback and passes file-chooser requests to
 * onOpenFileChooser. The built WebView is then handed to onWebViewCreated, so the caller can drive
 * it later.
 */
package com.example.ui.components

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun AcademyWebView(
    url: String,
    onErrorCallback: () -> Unit,
    onOpenFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Unit,
    onWebViewCreated: (WebView) -> Unit
) {
    // The factory lambda runs only when the view is first created, and no update lambda is given,
    // so a later url value does not reload the page here.
    AndroidView({ context ->
        WebView(context).apply {
            webViewClient = object : WebViewClient() {
                // Any error is forwarded, whatever its code or failing url.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                    onErrorCallback()
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                    onOpenFileChooser(callback, params)
                    // Returning true takes ownership of the callback, so the caller must
                    // eventually invoke it, passing null on cancel.
                    return true
                }
            }
            loadUrl(url)
            // The WebView is handed out after loadUrl, so the caller receives a view that is
            // already loading.
            onWebViewCreated(this)
        }
    }, Modifier.fillMaxSize())
}
