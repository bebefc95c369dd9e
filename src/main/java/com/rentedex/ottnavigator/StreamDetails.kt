/*
 * Shows a channel as up to three text lines: the name in white, the group in faded MotifFocusNeon
 * only when the channel has one, and the URL dimmed and wrapped to at most two lines.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** The channel's name, group and stream URL, as the right drawer shows them. */
@Composable
fun StreamDetails(channel: Channel, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(channel.name, color = Color.White, fontSize = 15.sp, maxLines = 1)
        channel.group?.let { Text(it, color = MotifFocusNeon.copy(alpha = 0.8f), fontSize = 12.sp, maxLines = 1) }
        Text(channel.url, color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp, maxLines = 2)
    }
}
