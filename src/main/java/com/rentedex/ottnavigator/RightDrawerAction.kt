package com.rentedex.ottnavigator

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One row of the right drawer: its title, icon and the action it runs.
 */
data class RightDrawerAction(
    val title: String,
    val icon: ImageVector,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
