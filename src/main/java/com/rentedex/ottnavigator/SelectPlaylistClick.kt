/*
 * Click action that reports user interaction, then passes the clicked playlist to the selection
 * callback.
 */
package com.rentedex.ottnavigator

private class SelectPlaylistClick(
    val onUserInteraction: () -> Unit,
    val onSelectPlaylist: (Playlist) -> Unit,
    val playlist: Playlist
) : () -> Unit {
    override fun invoke() {
        onUserInteraction()
        onSelectPlaylist(playlist)
    }
}
