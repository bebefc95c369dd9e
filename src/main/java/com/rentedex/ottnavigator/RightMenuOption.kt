/*
 * Pairs a menu option's title with its icon.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.graphics.vector.ImageVector

data class RightMenuOption(val title: String, val icon: ImageVector)
