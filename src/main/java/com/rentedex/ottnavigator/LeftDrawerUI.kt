/*
 * Moves keyboard focus through the channel list with one shared FocusRequester that only the row
 * at focusedChannelIndex carries. The order matters: the index changes first, then the list
 * scrolls so that row is composed, then a frame passes before focus is requested. moveChannelFocus
 * only works out a wrapped index and hands it to focusChannelAt.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Moves focus in the channel list. The row at focusedChannelIndex carries channelsFocusRequester,
 * so focus is requested once that row has been composed with it.
 */
object LeftDrawerUI {
    /** Focuses the channel at [index]; the list jumps to it unless [scrollMode] keeps it moving. */
    fun focusChannelAt(
        filteredChannels: List<Channel>,
        onUserInteraction: () -> Unit,
        scope: CoroutineScope,
        focusedChannelIndex: MutableIntState,
        listState: LazyListState,
        channelsFocusRequester: FocusRequester,
        index: Int,
        scrollMode: ChannelFocusScrollMode = ChannelFocusScrollMode.JumpToItem,
    ) {
        // An index outside the list, including any index on an empty list, changes nothing and
        // does not count as an interaction.
        if (index !in filteredChannels.indices) return
        onUserInteraction()
        // Set before the coroutine runs, so the next composition hands the requester to the target
        // row.
        focusedChannelIndex.intValue = index
        scope.launch {
            // A focused row that is on screen scrolls itself fully into view.
            if (scrollMode == ChannelFocusScrollMode.JumpToItem ||
                listState.layoutInfo.visibleItemsInfo.none { it.index == index }
            ) {
                listState.scrollToItem(index)
            }
            channelsFocusRequester.requestFocusNextFrame()
        }
    }

    /** Steps focus by [direction], wrapping from the last channel to the first and back. */
    fun moveChannelFocus(
        filteredChannels: List<Channel>,
        onUserInteraction: () -> Unit,
        focusedChannelIndex: MutableIntState,
        scope: CoroutineScope,
        listState: LazyListState,
        channelsFocusRequester: FocusRequester,
        direction: Int,
    ) {
        if (filteredChannels.isEmpty()) return
        // mod keeps the result between 0 and size - 1: on 5 channels, index 0 with direction -1
        // gives 4, and index 4 with +1 gives 0.
        val index = (focusedChannelIndex.intValue + direction).mod(filteredChannels.size)
        focusChannelAt(
            filteredChannels, onUserInteraction, scope, focusedChannelIndex, listState, channelsFocusRequester, index,
            ChannelFocusScrollMode.KeepFocusMoving,
        )
    }
}

/**
 * Requests focus after the next frame, which composes and lays out the row that carries this
 * requester; a requester that no row carries then is left as it is.
 */
suspend fun FocusRequester.requestFocusNextFrame() {
    withFrameNanos { }
    try { requestFocus() } catch (e: IllegalStateException) { }
}
