/*
 * Loads channels by reading the active playlist URL's text and parsing it as M3U.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LoadChannelsTask(private val activePlaylistUrl: MutableState<String>) : suspend (CoroutineScope) -> List<Channel> {
    override suspend fun invoke(scope: CoroutineScope): List<Channel> {
        return try {
            // The URL is read at call time, so each run uses the state's current value.
            val url = activePlaylistUrl.value
            M3uParser.parse(readTextWithTimeout(url, 8000))
        } catch (e: Exception) {
            // Any exception from reading or parsing yields an empty channel list instead of
            // propagating.
            emptyList()
        }
    }
}
