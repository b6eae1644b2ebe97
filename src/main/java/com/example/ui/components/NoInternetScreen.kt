/*
 * Fills the screen with a centred offline message and one button. While isRetrying is true, the
 * button is disabled and reads connecting instead of retry, so taps cannot start overlapping
 * attempts.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.R

@Composable
fun NoInternetScreen(onRetry: () -> Unit, isRetrying: Boolean) {
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(stringResource(R.string.no_internet_title))
        Text(stringResource(R.string.no_internet_subtitle))
        // Disabling the button rather than hiding it keeps the layout steady while its label
        // switches.
        Button(onClick = onRetry, enabled = !isRetrying) {
            Text(stringResource(if (isRetrying) R.string.connecting else R.string.retry_button))
        }
    }
}
