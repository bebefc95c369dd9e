/*
 * Renders one row of a drawer menu built from a list of options, as an extension called inside a
 * lazy list item scope with the row's index. The class holds the options, the selected category
 * title and the callbacks that every row shares. Each row tracks its own focus state. That state,
 * together with whether the row's title matches the selected category, picks the outline,
 * background, icon tint and text style. Key presses and clicks on the row first report user
 * interaction, then either switch the menu mode with the arrow keys or select the row's category.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The index passed to invoke must lie within the bounds of items, since the option is read with
 * items[index] and no check is made.
 */
class LeftDrawerItem(
    private val items: List<RightMenuOption>,
    private val selectedCategory: String?,
    private val settingsFocusRequester: FocusRequester,
    private val onUserInteraction: () -> Unit,
    private val onMenuModeChange: (LeftMenuMode) -> Unit,
    private val onCategorySelected: (String?) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val option = items[index]
        // Per-row focus flag; onFocusChanged sets it and each recomposition reads it to restyle
        // the row.
        var focused by remember { mutableStateOf(false) }
        val isSelected = selectedCategory == option.title
        // Focus wins over selection: a focused selected row gets MotifFocusNeon, an unfocused
        // selected row gets MotifAccent, and any other row gets transparent, which also turns off
        // the outline drawn below.
        val focusColor = when { focused -> MotifFocusNeon; isSelected -> MotifAccent; else -> Color.Transparent }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // Only the first entry receives the settings focus requester
                .then(if (index == 0) Modifier.focusRequester(settingsFocusRequester) else Modifier)
                .onFocusChanged(remember { { focusState: FocusState -> focused = focusState.isFocused } })
                .onPreviewKeyEvent(remember(onUserInteraction, onMenuModeChange) {
                    // Every key event, including key-up and keys that are not handled, counts as
                    // user interaction before any filtering.
                    handler@{ event: KeyEvent ->
                        onUserInteraction()
                        // Only key-down acts, so one press switches the mode once rather than on
                        // both down and up; returning false lets the event pass on.
                        if (event.type != KeyEventType.KeyDown) return@handler false
                        when (event.key) {
                            // Right and Left consume the event after changing the mode; other keys
                            // return false, so normal focus movement such as up and down still
                            // works.
                            Key.DirectionRight -> { onMenuModeChange(LeftMenuMode.PLAYLISTS); return@handler true }
                            Key.DirectionLeft -> { onMenuModeChange(LeftMenuMode.CHANNELS); return@handler true }
                            else -> return@handler false
                        }
                    }
                })
                .focusable()
                .drawBehind(remember<DrawScope.() -> Unit>(focusColor) { {
                    // Transparent means the row is neither focused nor selected, so no 2 dp stroke
                    // is drawn.
                    if (focusColor != Color.Transparent)
                        drawRect(focusColor, style = Stroke(2.dp.toPx()))
                }})
                .background(
                    if (focused) MotifFocusNeon.copy(alpha = 0.06f) else Color.Transparent,
                    RoundedCornerShape(4.dp)
                )
                .clickable(onClick = remember(onUserInteraction, onCategorySelected, option) {
                    { onUserInteraction(); onCategorySelected(option.title) }
                })
                .padding(start = 14.dp, end = 12.dp, top = 12.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and text keep the same focus-over-selection order; unfocused, unselected
            // rows use dimmed white at 70% and 75% alpha.
            Icon(option.icon, option.title, Modifier.size(18.dp),
                tint = when { focused -> MotifFocusNeon; isSelected -> MotifAccent; else -> Color.White.copy(alpha = 0.7f) })
            Spacer(Modifier.width(14.dp))
            Text(text = option.title, color = if (focused) MotifFocusNeon else if (isSelected) Color.White else Color.White.copy(alpha = 0.75f),
                fontSize = 14.sp, fontWeight = if (focused || isSelected) FontWeight.Medium else FontWeight.Normal,
                maxLines = 1)
        }
    }
}
