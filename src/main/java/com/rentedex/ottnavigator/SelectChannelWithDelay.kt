package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SelectChannelWithDelay(
    private val channel: Channel,
    private val streamFailureMessage: MutableState<String?>,
    private val selectedChannel: MutableState<Channel?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clear the selection first so selecting the same channel again still counts as a change.
        streamFailureMessage.value = null
        selectedChannel.value = null
        // The short suspension lets the null be seen before the new channel, so the two writes are
        // not merged into one.
        delay(10L)
        selectedChannel.value = channel
    }
}
