/*
 * Draws a rounded vertical accent line down the left edge of a Compose draw area, and draws
 * nothing when the colour is transparent.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

class AccentLineDrawer(
    private val accentColor: Color,
) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        if (accentColor != Color.Transparent) {
            // The line covers the middle 70% of the height. For a 40px-tall area it runs from y=6
            // to y=34 at x=0, and the 2.5dp width is converted to pixels with the scope's density.
            drawScope.drawLine(
                color = accentColor,
                start = Offset(0f, drawScope.size.height * 0.15f),
                end = Offset(0f, drawScope.size.height * 0.85f),
                strokeWidth = with(drawScope) { 2.5.dp.toPx() },
                cap = StrokeCap.Round,
            )
        }
    }
}
