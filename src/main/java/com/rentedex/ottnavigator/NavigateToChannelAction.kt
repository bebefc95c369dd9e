/*
 * Adapts navigateToChannel to an (Int) -> Unit callback by capturing the navigation timestamp,
 * channel list, selected channel, failure message and preferences, so callers supply only a
 * direction.
 */
package com.rentedex.ottnavigator

import android.content.SharedPreferences
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class NavigateToChannelAction(
    private val lastChannelNavigationAt: MutableLongState,
    private val channels: MutableState<List<Channel>>,
    private val selectedChannel: MutableState<Channel?>,
    private val streamFailureMessage: MutableState<String?>,
    private val sharedPrefs: SharedPreferences
) : (Int) -> Unit {
    override fun invoke(direction: Int) {
        // The direction goes in unchanged as the last argument, after the captured states in
        // navigateToChannel's parameter order.
        navigateToChannel(lastChannelNavigationAt, channels, selectedChannel, streamFailureMessage, sharedPrefs, direction)
    }
}
