package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits briefly, then selects the given channel.
 */
@Suppress("unused")
suspend fun selectChannelAfterDelay(channel: Channel, selectedChannel: MutableState<Channel?>) {
    // Suspends for 10 ms. If the calling coroutine is cancelled during the wait, the channel is
    // never selected.
    delay(10)
    selectedChannel.value = channel
}
