/*
 * Handles key-down events for the drawer's channel section by jumping to one end of the filtered
 * list instead of stepping. Down focuses the first channel and up focuses the last, while left
 * switches the menu to settings and right closes the drawer. Each key-down counts as user
 * interaction. Key-ups and all other keys are returned unconsumed.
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

class DrawerChannelKeyHandler(
    private val onUserInteraction: () -> Unit,
    private val filteredChannels: List<Channel>,
    private val onMenuModeChange: (LeftMenuMode) -> Unit,
    private val onCloseDrawer: () -> Unit,
    private val scope: CoroutineScope,
    private val focusedChannelIndex: MutableIntState,
    private val listState: LazyListState,
    private val channelsFocusRequester: FocusRequester,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false
        onUserInteraction()
        return when (keyEvent.key) {
            Key.DirectionDown -> {
                // The target here is always index 0, whatever the current value of
                // focusedChannelIndex.
                LeftDrawerUI.focusChannelAt(
                    filteredChannels,
                    onUserInteraction,
                    scope,
                    focusedChannelIndex,
                    listState,
                    channelsFocusRequester,
                    0,
                )
                true
            }
            Key.DirectionUp -> {
                // lastIndex is size minus 1, so with 4 channels this targets index 3. For an empty
                // list it is -1, and that value is passed on unchanged.
                LeftDrawerUI.focusChannelAt(
                    filteredChannels,
                    onUserInteraction,
                    scope,
                    focusedChannelIndex,
                    listState,
                    channelsFocusRequester,
                    filteredChannels.lastIndex,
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
            else -> false
        }
    }
}
