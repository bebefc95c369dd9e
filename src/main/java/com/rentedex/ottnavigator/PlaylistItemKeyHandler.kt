/*
 * Key handler for one playlist row. Right goes to settings, Up on the first row moves focus to the
 * add button, and releasing a confirm key selects the playlist.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class PlaylistItemKeyHandler(
    val onMoveToSettings: () -> Unit,
    val index: Int,
    val addButtonFocusRequester: FocusRequester,
    val onSelectPlaylist: (Playlist) -> Unit,
    val playlist: Playlist
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Right is checked before Up, so it reaches settings from every row.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            onMoveToSettings()
            true
        } else if (event.type == KeyEventType.KeyDown &&
            event.key == Key.DirectionUp &&
            index == 0
        ) {
            // Up on rows other than index 0 falls through to false, leaving normal focus movement
            // to handle it.
            addButtonFocusRequester.requestFocus()
            true
        } else if (event.type == KeyEventType.KeyUp) {
            // Selection happens on key release of any confirm key
            when (event.key) {
                Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                    onSelectPlaylist(playlist)
                    true
                }
                else -> false
            }
        } else {
            // Key-down of a confirm key ends here unhandled, because selection waits for its
            // release.
            false
        }
    }
}
