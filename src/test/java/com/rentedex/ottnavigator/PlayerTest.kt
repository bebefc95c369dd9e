/*
 * Remote-control tests of the playback screen on the same television configuration. They cover
 * zapping with the D-pad and channel keys, wrapping, ignoring held keys, favorites, the right
 * drawer, the stream-error message and the exit dialog. failStream fires the VideoView's error
 * listener through its shadow, as a real playback failure would. Each test checks the playing URI,
 * the saved preferences and the semantics texts through AppDriver.
 */
package com.rentedex.ottnavigator

import android.media.MediaPlayer
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_CHANNEL_DOWN
import android.view.KeyEvent.KEYCODE_CHANNEL_UP
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_MENU
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PlayerTest : AppDriver() {
    /**
     * The MediaPlayer is only passed to the listener, with an unknown error code and an extra
     * value of 0.
     */
    private fun failStream() {
        shadowOf(video()).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        idle()
    }

    @Test
    fun favoriteIsToggledListedAndKeptAfterRestart() {
        usePlaylist()
        launch()
        // Right opens the right drawer on Refresh stream, Down reaches the favorite toggle, and
        // Enter adds channel 1. Focus stays on the toggle, whose label then reads Remove.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        assertEquals(setOf(channelUrl(1)), prefs.getStringSet(KEY_FAVORITE_CHANNEL_URLS, null))
        assertEquals(listOf("Remove from favorites"), focused())

        restart()
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        assertEquals(listOf("Favorites", "1", "News One", "Favorites"), texts().dropWhile { it != "Favorites" })

        // Back closes the categories, Menu opens the right drawer, and the toggle removes the
        // favorite. The stored set is left empty rather than removed.
        press(KEYCODE_BACK, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        assertEquals(emptySet<String>(), prefs.getStringSet(KEY_FAVORITE_CHANNEL_URLS, null))
        assertEquals(listOf("Add to favorites"), focused())
    }

    @Test
    fun zappingStepsSavesAndShowsTheChannel() {
        usePlaylist()
        launch()
        idleUntil { "News One logo" in texts() }
        // The overlay's first texts are the channel number, the name and the logo description.
        assertEquals(listOf("1", "News One", "News One logo"), texts().take(3))
        failStream()

        // Up plays the next channel, saves it as the last channel and clears the error message.
        press(KEYCODE_DPAD_UP)
        assertEquals(channelUrl(2), playing())
        assertEquals(channelUrl(2), prefs.getString(KEY_LAST_CHANNEL_URL, null))
        assertFalse(texts().any { it.startsWith("Can't play") })
        assertTrue(texts().containsAll(listOf("2", "News Two")))

        press(KEYCODE_CHANNEL_DOWN)
        assertEquals(channelUrl(1), playing())
        // After 4.5 s the overlay's texts, including the logo, are gone.
        idle(4500)
        assertFalse("News One logo" in texts())
        assertEquals(listOf("All channels"), texts().take(1))

        press(KEYCODE_CHANNEL_UP)
        // The overlay shows the new channel's number and name, but not the previous channel's
        // logo.
        assertTrue("News One logo" !in texts() && "News Two" in texts().take(2))
        press(KEYCODE_DPAD_LEFT)
        assertEquals(listOf("Close navigation menu", "All channels"), texts().take(2))
    }

    @Test
    fun zappingWrapsBothWaysAndIgnoresAHeldKey() {
        usePlaylist()
        launch()
        // Down from channel 1 wraps to channel 4, and Up from 4 wraps back to 1.
        press(KEYCODE_DPAD_DOWN)
        assertEquals(channelUrl(4), playing())
        press(KEYCODE_DPAD_UP)
        assertEquals(channelUrl(1), playing())

        // The repeat counts are 0, 1 and 2, and only the first event moves playback, so it goes
        // from 1 to 2.
        repeat(3) { activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KEYCODE_DPAD_UP, it)) }
        idle()
        assertEquals(channelUrl(2), playing())
    }

    @Test
    fun zappingWithNoChannelsPlaysNothing() {
        usePlaylist("#EXTM3U\n")
        launch(waitFor = null)
        // With no channels, nothing plays, and Right opens no drawer.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT)
        assertEquals(null, playing())
        assertFalse(drawerOpen())
    }

    @Test
    fun keysGoToTheDrawerWhileItIsOpen() {
        usePlaylist()
        launch()
        // While the drawer is open, Up moves its focus, wrapping 1 to 4 to 3, and playback stays
        // on channel 1.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP)
        assertEquals(channelUrl(1), playing())
        assertEquals(listOf("3", "Sports One"), focused())
    }

    @Test
    fun rightDrawerRefreshesAndShowsStreamDetails() {
        usePlaylist()
        launch()
        failStream()
        assertTrue("Can't play News One" in texts())

        press(KEYCODE_DPAD_RIGHT)
        val pane = drawerPane().boundsInRoot
        // The right pane sits against the right edge and leaves space on its left.
        assertEquals(activity.window.decorView.width.toFloat(), pane.right)
        assertTrue(pane.left > 0f)
        assertEquals(listOf("Refresh stream"), focused())
        assertEquals(
            listOf("Refresh stream", "News One", "News", channelUrl(1), "Add to favorites"),
            texts().dropWhile { it != "Refresh stream" },
        )

        // Refresh clears the error message and plays the same URL again.
        press(KEYCODE_ENTER)
        assertFalse(texts().any { it.startsWith("Can't play") })
        assertEquals(channelUrl(1), playing())
        press(KEYCODE_DPAD_LEFT)
        assertFalse(drawerOpen())
    }

    @Test
    fun failedStreamShowsAMessageUntilAnotherChannel() {
        usePlaylist()
        launch()
        failStream()
        assertTrue("Can't play News One" in texts())
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        assertEquals(channelUrl(2), playing())
        assertFalse(texts().any { it.startsWith("Can't play") })
    }

    @Test
    fun backAsksBeforeExiting() {
        usePlaylist()
        launch()
        press(KEYCODE_BACK)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("Exit StreamNav?" in texts(dialogRoot()))
        // Back while the dialog is showing leaves it open; only Cancel or Exit closes it.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KEYCODE_BACK))
        idle()
        assertTrue(dialog.isShowing)

        click("Cancel", dialogRoot())
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        press(KEYCODE_BACK)
        click("Exit", dialogRoot())
        // Exit finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
