/*
 * Installs a tap detector that, on each tap, reports user interaction and selects the given
 * channel. The call suspends while the detector runs.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectChannelTaps(
    onUserInteraction: () -> Unit,
    onChannelSelected: (Channel) -> Unit,
    channel: Channel,
) {
    detectTapGestures(
        onTap = ChannelTapHandler(
            onUserInteraction = onUserInteraction,
            onChannelSelected = onChannelSelected,
            channel = channel,
        ),
    )
}
