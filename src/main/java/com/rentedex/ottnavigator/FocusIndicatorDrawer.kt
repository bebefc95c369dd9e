/*
 * Draw callback that paints a short rounded vertical bar on the left edge to show focus or active
 * status.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class FocusIndicatorDrawer(
    val isActive: Boolean,
    val isFocusedState: MutableState<Boolean>
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Focus wins over active: a focused row that is also active gets the neon color.
        val focusIndicatorColor = if (isFocusedState.value) {
            MotifFocusNeon
        } else if (isActive) {
            MotifAccent
        } else {
            Color.Transparent
        }
        // When neither focused nor active, nothing is drawn.
        if (focusIndicatorColor != Color.Transparent) {
            // The bar spans the middle 70% of the height at x=0, so for a 100 px tall area it runs
            // from y=15 to y=85.
            drawScope.drawLine(
                color = focusIndicatorColor,
                start = Offset(0f, drawScope.size.height * 0.15f),
                end = Offset(0f, drawScope.size.height * 0.85f),
                strokeWidth = with(drawScope) { 2.5.dp.toPx() },
                cap = StrokeCap.Round
            )
        }
    }
}
