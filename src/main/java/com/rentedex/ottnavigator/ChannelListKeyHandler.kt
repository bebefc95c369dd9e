/*
 * Handles remote-control keys while the channel list has focus. Up and down move the focused
 * channel by one step, left switches the menu to settings, right closes the drawer, and centre or
 * Enter selects the focused channel. Only key-down events are acted on, and each one is reported
 * as user interaction before it is dispatched.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

class ChannelListKeyHandler(
    private val onUserInteraction: () -> Unit,
    private val onMenuModeChange: (LeftMenuMode) -> Unit,
    private val onCloseDrawer: () -> Unit,
    private val filteredChannels: List<Channel>,
    private val onChannelSelected: (Channel) -> Unit,
    private val focusedChannelIndex: MutableIntState,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val channelsFocusRequester: FocusRequester,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Returning false for key-up and other event types leaves those events unconsumed, so one
        // press is handled once rather than on both down and up.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        onUserInteraction()
        return when (keyEvent.key) {
            Key.DirectionDown -> {
                LeftDrawerUI.moveChannelFocus(
                    filteredChannels,
                    onUserInteraction,
                    focusedChannelIndex,
                    scope,
                    listState,
                    channelsFocusRequester,
                    1,
                )
                true
            }
            Key.DirectionUp -> {
                LeftDrawerUI.moveChannelFocus(
                    filteredChannels,
                    onUserInteraction,
                    focusedChannelIndex,
                    scope,
                    listState,
                    channelsFocusRequester,
                    -1,
                )
                true
            }
            Key.DirectionLeft -> {
                onMenuModeChange(LeftMenuMode.SETTINGS)
                true
            }
            Key.DirectionRight -> {
                onCloseDrawer()
                true
            }
            // If the stored index falls outside the filtered list, for example 5 when filtering
            // left 3 channels, getOrNull returns null. Nothing is selected, but the key is still
            // consumed.
            Key.DirectionCenter, Key.Enter -> {
                filteredChannels
                    .getOrNull(focusedChannelIndex.intValue)
                    ?.let(onChannelSelected)
                true
            }
            else -> false
        }
    }
}
