/*
 * Provides the state-changing helpers for the player screen. They work on Compose state holders
 * passed in by the caller and persist through SharedPreferences under the keys below. Zapping
 * updates the selected channel and the last-watched URL, and toggling a favourite rewrites the
 * whole stored set. Both drawer openers first set which sheet is shown; the shared openDrawer then
 * bumps the interaction counter, hides the overlays and opens the drawer two frames later.
 */
package com.rentedex.ottnavigator

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All stored in one private preferences file: the playlists as a JSON string, the active playlist
 * URL, the last watched channel URL, and the favourite URLs as a string set.
 */
const val PREFS_NAME = "streamnav"
const val KEY_PLAYLISTS = "playlists"
const val KEY_ACTIVE_PLAYLIST_URL = "active_playlist_url"
const val KEY_LAST_CHANNEL_URL = "last_channel_url"
const val KEY_FAVORITE_CHANNEL_URLS = "favorite_channel_urls"

/** Zaps closer together than this (a held key repeating) are ignored. */
const val CHANNEL_NAVIGATION_INTERVAL_MS = 300L

/** Adds the channel's URL to the favourites, or removes it when it is one already. */
fun toggleFavorite(sharedPrefs: SharedPreferences, favoriteChannelUrls: MutableState<Set<String>>, channel: Channel) {
    val favorites = favoriteChannelUrls.value
    // A new set replaces the state value instead of mutating it, so readers of favoriteChannelUrls
    // recompose. Favourites are keyed by URL, so channels that share a URL toggle together.
    favoriteChannelUrls.value = if (channel.url in favorites) favorites - channel.url else favorites + channel.url
    sharedPrefs.edit().putStringSet(KEY_FAVORITE_CHANNEL_URLS, favoriteChannelUrls.value).apply()
}

/** Steps [direction] channels through the list, wrapping at both ends, and keeps it as last watched. */
fun navigateToChannel(
    lastChannelNavigationAt: MutableLongState,
    channels: MutableState<List<Channel>>,
    selectedChannel: MutableState<Channel?>,
    streamFailureMessage: MutableState<String?>,
    sharedPrefs: SharedPreferences,
    direction: Int,
) {
    val now = SystemClock.uptimeMillis()
    val list = channels.value
    // An ignored press leaves the timestamp alone: presses at 0, 200 and 350 ms zap at 0 and 350
    // only.
    if (list.isEmpty() || now - lastChannelNavigationAt.longValue < CHANNEL_NAVIGATION_INTERVAL_MS) return
    lastChannelNavigationAt.longValue = now
    // When the selected channel is not in the list, indexOf gives -1, so direction 1 lands on the
    // first channel.
    val channel = list[(list.indexOf(selectedChannel.value) + direction).mod(list.size)]
    // Clears the previous channel's error before the new one plays.
    streamFailureMessage.value = null
    selectedChannel.value = channel
    sharedPrefs.edit().putString(KEY_LAST_CHANNEL_URL, channel.url).apply()
}

fun markDrawerInteraction(drawerInteractionVersion: MutableIntState) {
    // Only changes matter: each bump restarts the drawer's auto-close countdown, which is keyed on
    // this value.
    drawerInteractionVersion.intValue++
}

fun openChannelDrawer(
    scope: CoroutineScope,
    drawerInteractionVersion: MutableIntState,
    showRightMenu: MutableState<Boolean>,
    showChannelOverlay: MutableState<Boolean>,
    showLogoOverlay: MutableState<Boolean>,
    currentMenuMode: MutableState<LeftMenuMode>,
    drawerState: DrawerState,
) {
    currentMenuMode.value = LeftMenuMode.CHANNELS
    showRightMenu.value = false
    openDrawer(scope, drawerInteractionVersion, drawerState, showChannelOverlay, showLogoOverlay)
}

fun openRightDrawer(
    scope: CoroutineScope,
    drawerInteractionVersion: MutableIntState,
    drawerState: DrawerState,
    showChannelOverlay: MutableState<Boolean>,
    showLogoOverlay: MutableState<Boolean>,
    showRightMenu: MutableState<Boolean>,
) {
    showRightMenu.value = true
    openDrawer(scope, drawerInteractionVersion, drawerState, showChannelOverlay, showLogoOverlay)
}

/** The overlays give way to the drawer, which slides in once it is laid out for its content. */
private fun openDrawer(
    scope: CoroutineScope,
    drawerInteractionVersion: MutableIntState,
    drawerState: DrawerState,
    showChannelOverlay: MutableState<Boolean>,
    showLogoOverlay: MutableState<Boolean>,
) {
    markDrawerInteraction(drawerInteractionVersion)
    showChannelOverlay.value = false
    showLogoOverlay.value = false
    scope.launch {
        // The sheet may have changed side or width: it takes its new place in the next layout,
        // and an opening started before that would be dropped.
        repeat(2) { withFrameNanos { } }
        drawerState.open()
    }
}
