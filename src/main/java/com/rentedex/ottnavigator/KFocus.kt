/*
 * Draws a 2 dp rounded outline in MotifFocusNeon around the element while it or any descendant
 * holds focus, and a transparent one otherwise. composed gives every element that uses it its own
 * remembered flag.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Outlines the element in MotifFocusNeon, with corners of [radius], while focus is within it.
 */
fun Modifier.kfocus(radius: Dp): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    // hasFocus, unlike isFocused, stays true while a child of this element holds focus.
    onFocusChanged { focused = it.hasFocus }
        .border(2.dp, if (focused) MotifFocusNeon else Color.Transparent, RoundedCornerShape(radius))
}
