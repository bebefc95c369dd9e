package com.rentedex.ottnavigator

import androidx.compose.ui.unit.Dp

/** Sheet widths and control density for the current screen, from rememberStreamNavLayout. */
data class StreamNavLayout(
    val compactPlayerControls: Boolean,
    val isTv: Boolean,
    val sourceSheetMaxWidth: Dp,
    val libraryBrowserMaxWidth: Dp,
    val settingsSheetMaxWidth: Dp,
    val channelPanelWidth: Dp,
)
