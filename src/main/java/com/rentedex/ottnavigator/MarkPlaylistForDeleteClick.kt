/*
 * Click action that reports user interaction, then puts the clicked playlist into the shared
 * pending-deletion state.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState

private class MarkPlaylistForDeleteClick(
    val onUserInteraction: () -> Unit,
    val playlist: Playlist,
    val playlistToDeleteState: MutableState<Playlist?>
) : () -> Unit {
    override fun invoke() {
        // Called before the check, so clicks on the default playlist still count.
        onUserInteraction()
        // Like DeletePlaylistClick, this never marks the default playlist.
        if (playlist.id != DEFAULT_PLAYLIST_ID) playlistToDeleteState.value = playlist
    }
}
