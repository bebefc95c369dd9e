package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState

private class MarkPlaylistForDeleteClick(
    val onUserInteraction: () -> Unit,
    val playlist: Playlist,
    val playlistToDeleteState: MutableState<Playlist?>
) : () -> Unit {
    override fun invoke() {
        onUserInteraction()
        // Unlike DeletePlaylistClick, this marks any playlist, including the default.
        playlistToDeleteState.value = playlist
    }
}
