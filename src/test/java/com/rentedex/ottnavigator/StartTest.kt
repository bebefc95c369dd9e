/*
 * Checks start-up: the splash comes first with no video view, and once it is gone the first
 * playlist channel plays.
 */
package com.rentedex.ottnavigator

import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppDriver() {
    @Test
    fun splashRunsThenThePlayerPlaysTheFirstChannel() {
        usePlaylist()
        start()
        idle(3000)
        assertTrue(texts().containsAll(listOf("StreamNav", "Version 1.1.0")))
        // At 3000 ms the splash still covers the screen, so no VideoView exists yet.
        assertEquals(null, findView(activity.window.decorView, VideoView::class.java))

        idle(1500)
        // The channel's name shows a frame after it starts playing.
        idleUntil { "News One" in texts() }
        assertEquals(channelUrl(1), playing())
        assertFalse("StreamNav" in texts())
    }
}
