/*
 * Builds a StreamNavLayout from the current configuration's screen width in dp and whether its UI
 * mode type is television. Every width is capped by one shared maximum.
 */
package com.rentedex.ottnavigator

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@Composable
fun rememberStreamNavLayout(): StreamNavLayout {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val isTv = (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION
    val compactPlayerControls = screenWidthDp < 600 && !isTv
    // Each sheet or panel may use the screen width less 24dp, but never less than 280dp. A 320dp
    // screen gives 296, so the 340dp source sheet shrinks to 296dp.
    val maxSheetWidth = (screenWidthDp - 24).coerceAtLeast(280)
    return StreamNavLayout(
        compactPlayerControls = compactPlayerControls,
        isTv = isTv,
        sourceSheetMaxWidth = minOf(if (isTv) 380 else 340, maxSheetWidth).dp,
        libraryBrowserMaxWidth = minOf(if (isTv) 360 else 330, maxSheetWidth).dp,
        settingsSheetMaxWidth = minOf(400, maxSheetWidth).dp,
        channelPanelWidth = minOf(if (compactPlayerControls) 232 else 280, maxSheetWidth).dp
    )
}
