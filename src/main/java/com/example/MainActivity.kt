/*
 * Shows a website in a WebView, replacing it with a no-internet screen whenever the device is
 * offline or the page has reported an error. Connectivity comes from NetworkMonitor as a flow,
 * page errors come from AcademyWebView's callback, and the created WebView is kept so it can be
 * reloaded later. File uploads requested by the page go to MainActivity, which keeps the WebView's
 * callback, launches the chooser intent and returns the picked URIs.
 */
package com.example

import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.LaunchedEffect
import com.example.ui.components.AcademyWebView
import com.example.ui.components.NoInternetScreen
import com.example.util.NetworkMonitor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AcademyApp(
    onOpenFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val networkMonitor = remember { NetworkMonitor(context) }
    // Seeding with isConnected() gives the first frame the real connection state instead of a
    // guess before the flow emits.
    val isOnline by networkMonitor.isOnline().collectAsState(initial = networkMonitor.isConnected())
    
    val websiteUrl = stringResource(id = R.string.website_url)
    
    var hasPageError by remember { mutableStateOf(false) }
    var isRetrying by remember { mutableStateOf(false) }
    // Stays null until AcademyWebView reports its WebView; every reload goes through a safe call,
    // so nothing happens while it is null.
    var activeWebView by remember { mutableStateOf<WebView?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // Reload page when connection is restored if there was an error
    LaunchedEffect(isOnline) {
        // The effect reruns on every change of isOnline, but it acts only when going online with
        // an error already recorded; going offline alone shows the fallback through showNoInternet
        // without touching hasPageError.
        if (isOnline && hasPageError) {
            hasPageError = false
            activeWebView?.reload()
        }
    }

    // Either condition alone removes the WebView from the layout and shows the retry screen.
    val showNoInternet = !isOnline || hasPageError

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets.statusBars
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            if (showNoInternet) {
                NoInternetScreen(
                    onRetry = {
                        coroutineScope.launch {
                            isRetrying = true
                            // The pause keeps isRetrying true for at least 800 ms, so the retry
                            // state is visible before connectivity is checked again.
                            delay(800)
                            if (networkMonitor.isConnected()) {
                                hasPageError = false
                                activeWebView?.reload() ?: activeWebView?.loadUrl(websiteUrl)
                            }
                            isRetrying = false
                        }
                    },
                    isRetrying = isRetrying
                )
            } else {
                AcademyWebView(
                    url = websiteUrl,
                    onErrorCallback = {
                        hasPageError = true
                    },
                    onOpenFileChooser = onOpenFileChooser,
                    onWebViewCreated = { webView ->
                        activeWebView = webView
                    }
                )
            }
        }
    }
}

class MainActivity : ComponentActivity() {
    /**
     * Holds the callback of the latest chooser request until the activity result answers it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data.takeIf { result.resultCode == RESULT_OK }
        val clip = data?.clipData
        filePathCallback?.onReceiveValue(if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The callback is stored before the chooser launches, so the result handler can answer
            // the right request.
            AcademyApp(onOpenFileChooser = { callback, params ->
                filePathCallback = callback
                fileChooser.launch(params.createIntent())
            })
        }
    }
}
