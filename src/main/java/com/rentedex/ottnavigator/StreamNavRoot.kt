/*
 * Shows the splash screen until its callback fires, then renders StreamNavApp, passing the
 * playlist URL, exit callback and key-handler registration through unchanged.
 */
package com.rentedex.ottnavigator

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun StreamNavRoot(
    defaultPlaylistUrl: String,
    onExitApp: () -> Unit,
    onPlayerKeyHandlerChanged: ((((KeyEvent) -> Boolean)?) -> Unit) = {}
) {
    // Remembered, so it survives recomposition; once false, nothing here sets it back to true.
    var showSplash by remember { mutableStateOf(true) }
    if (showSplash) {
        SplashScreen { showSplash = false }
    } else {
        StreamNavApp(
            defaultPlaylistUrl = defaultPlaylistUrl,
            onExitApp = onExitApp,
            onPlayerKeyHandlerChanged = onPlayerKeyHandlerChanged
        )
    }
}
