/*
 * Callback that passes each channel to toggleFavorite together with the shared preferences and the
 * favorite URL set state.
 */
package com.rentedex.ottnavigator

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

class ToggleFavoriteAction(
    private val sharedPrefs: SharedPreferences,
    private val favoriteChannelUrls: MutableState<Set<String>>
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        toggleFavorite(sharedPrefs, favoriteChannelUrls, channel)
    }
}
