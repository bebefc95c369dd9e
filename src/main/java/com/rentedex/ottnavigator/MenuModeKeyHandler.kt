/*
 * A file-private key handler that switches the left menu mode: right moves to channels and left to
 * playlists. Only key-down events are handled, and each is first reported as user interaction.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class MenuModeKeyHandler(
    private val onUserInteraction: () -> Unit,
    private val onMenuModeChange: (LeftMenuMode) -> Unit,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false
        onUserInteraction()
        // Up, down, centre and all other keys return false, so they stay available to other
        // handlers and to default focus movement.
        return when (keyEvent.key) {
            Key.DirectionRight -> {
                onMenuModeChange(LeftMenuMode.CHANNELS)
                true
            }
            Key.DirectionLeft -> {
                onMenuModeChange(LeftMenuMode.PLAYLISTS)
                true
            }
            else -> false
        }
    }
}
