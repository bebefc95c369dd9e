/*
 * A tap callback that ignores the tap position, reports user interaction, and then selects the
 * channel captured at construction.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.geometry.Offset

class ChannelTapHandler(
    private val onUserInteraction: () -> Unit,
    private val onChannelSelected: (Channel) -> Unit,
    private val channel: Channel,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        onUserInteraction()
        onChannelSelected(channel)
    }
}
