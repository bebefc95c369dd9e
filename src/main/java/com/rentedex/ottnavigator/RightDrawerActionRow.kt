/*
 * Renders one focusable, clickable row of the right drawer and handles its keys in
 * onPreviewKeyEvent, which runs before focusable and clickable. Each row attaches the requester at
 * its own index in actionFocusRequesters, so that list needs at least one requester per action. Up
 * and Down request focus on the neighbouring row's requester directly. The focus flag drives the
 * neon text, the accent line and the faint background, and a disabled action is dimmed and never
 * runs.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * One action of the right drawer: Up and Down move among [menuActions], OK runs this one, Left
 * and Back dismiss the drawer.
 */
@Composable
fun RightDrawerActionRow(
    action: RightDrawerAction,
    index: Int,
    menuActions: List<RightDrawerAction>,
    actionFocusRequesters: List<FocusRequester>,
    listState: LazyListState,
    compact: Boolean,
    onUserInteraction: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered per row and handed to FocusStateListener below; it is read here for the colours,
    // the accent line and the font weight.
    val isFocused = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Disabled wins over focused, so a focused disabled row stays white at 40 % alpha.
    val contentColor = when {
        !action.enabled -> Color.White.copy(alpha = 0.4f)
        isFocused.value -> MotifFocusNeon
        else -> Color.White
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(actionFocusRequesters[index])
            .onFocusChanged(FocusStateListener(isFocused))
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Runs for every key-down, including keys that end up unhandled and auto-repeats,
                // so every press counts as activity.
                onUserInteraction()
                when (event.key) {
                    Key.DirectionUp, Key.DirectionDown -> {
                        // Up targets index - 1 and Down targets index + 1, with no wrapping.
                        val target = index + if (event.key == Key.DirectionUp) -1 else 1
                        // At either end the key is still consumed, so focus stays on the first or
                        // last row instead of leaving the list; Up on index 0 gives target -1,
                        // which is out of range.
                        if (target in menuActions.indices) {
                            scope.launch { listState.animateScrollToItem(target) }
                            actionFocusRequesters[target].requestFocus()
                        }
                        true
                    }
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                        // OK is consumed even when the action is disabled, so it never reaches
                        // clickable.
                        if (action.enabled) action.onClick()
                        true
                    }
                    Key.DirectionLeft, Key.Back -> {
                        // Left and Back both close through onDismiss and are consumed, so no later
                        // handler sees them.
                        onDismiss()
                        true
                    }
                    else -> false
                }
            }
            .focusable()
            .clickable(enabled = action.enabled) { onUserInteraction(); action.onClick() }
            .drawBehind(AccentLineDrawer(if (isFocused.value) MotifFocusNeon else Color.Transparent))
            .background(if (isFocused.value) MotifFocusNeon.copy(alpha = 0.06f) else Color.Transparent, RoundedCornerShape(4.dp))
            .padding(horizontal = if (compact) 14.dp else 22.dp, vertical = if (compact) 10.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description is given; the title next to the icon names the action.
        Icon(action.icon, null, Modifier.size(if (compact) 18.dp else 22.dp), tint = contentColor)
        Spacer(Modifier.width(if (compact) 12.dp else 16.dp))
        // maxLines = 1 keeps every row one line tall.
        Text(
            text = action.title,
            color = contentColor,
            fontSize = if (compact) 14.sp else 16.sp,
            fontWeight = if (isFocused.value) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1,
        )
    }
}
