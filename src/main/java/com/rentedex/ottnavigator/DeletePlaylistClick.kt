/*
 * Click action that always reports user interaction first, then stores the playlist in the shared
 * deletion state unless it is the default playlist.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState

private class DeletePlaylistClick(
    val onUserInteraction: () -> Unit,
    val playlist: Playlist,
    val playlistToDeleteState: MutableState<Playlist?>
) : () -> Unit {
    override fun invoke() {
        onUserInteraction()
        // The default playlist cannot be deleted
        if (playlist.id != DEFAULT_PLAYLIST_ID) {
            playlistToDeleteState.value = playlist
        }
    }
}
