/*
 * Key handler for the name field that routes arrow presses. Up requests focus through
 * nameFocusRequester, Down goes to the first playlist, and Right hands off to settings.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

private class NameFieldKeyHandler(
    val nameFocusRequester: FocusRequester,
    val playlists: List<Playlist>,
    val firstPlaylistFocusRequester: FocusRequester,
    val onMoveToSettings: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var handled = false
        // Only key-down events are acted on, so key-up and other events return false and pass on
        // to other handlers.
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.DirectionUp -> {
                    nameFocusRequester.requestFocus()
                    handled = true
                }
                // With an empty list, Down stays unhandled and returns false, so default focus
                // handling decides.
                Key.DirectionDown -> {
                    // Only move down when there is a playlist to focus
                    if (playlists.isNotEmpty()) {
                        firstPlaylistFocusRequester.requestFocus()
                        handled = true
                    }
                }
                Key.DirectionRight -> {
                    onMoveToSettings()
                    handled = true
                }
            }
        }
        // Returning true consumes the event.
        return handled
    }
}
