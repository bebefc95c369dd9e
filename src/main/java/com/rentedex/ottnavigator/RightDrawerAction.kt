package com.rentedex.ottnavigator

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code here can use it.
 */
private data class RightDrawerAction(
    val title: String,
    val icon: ImageVector,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
