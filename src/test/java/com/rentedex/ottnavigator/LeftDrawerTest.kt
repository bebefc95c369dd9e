/*
 * Remote-control tests of the left drawer on a 960x540 dp landscape television configuration. They
 * cover adding, selecting and deleting playlists, channel and category lists, focus movement and
 * wrapping, the idle timeout and the pane width in each mode. Each test stores a playlist,
 * launches the app, presses keys and checks focus, labels, preferences and the player URI. From
 * playback, Left opens the channels, a second Left opens the categories, and Right from there
 * reaches the playlists.
 */
package com.rentedex.ottnavigator

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_TAB
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LeftDrawerTest : AppDriver() {
    /**
     * These are the category labels in the order the drawer shows them. Besides All channels and
     * Favorites, they follow the group-title order of the sample playlist.
     */
    private val categories = listOf("All channels", "Favorites", "News", "Sports", "Movies")

    /**
     * Finds the first editable node whose label contains field, replaces its text as typing would,
     * then lets the screen settle.
     */
    private fun type(field: String, text: String) {
        nodes().first { SemanticsActions.SetText in it.config && field in it.label() }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /**
     * Returns the content of every editable field in tree order, so one assertion covers both
     * fields, Name and then URL.
     */
    private fun fieldTexts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /**
     * A playlist row is the clickable node with that label, and its delete button is the row's
     * first clickable child. Returns null when the row has none.
     */
    private fun deleteButtonOf(playlist: String) =
        nodes().first { it.label() == playlist && SemanticsActions.OnClick in it.config }
            .children.firstOrNull { SemanticsActions.OnClick in it.config }

    /**
     * Left, Left, Right from playback; Add New showing confirms the playlist pane is open.
     */
    private fun openPlaylists() {
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT)
        assertTrue("Add New" in texts())
    }

    @Test
    fun lastWatchedChannelPlaysAfterLoading() {
        usePlaylist()
        // The channel saved here is the third one, and launch waits for it rather than the first,
        // so startup must resume it.
        prefs.edit().putString(KEY_LAST_CHANNEL_URL, channelUrl(3)).commit()
        launch(waitFor = channelUrl(3))
        assertTrue("Sports One" in texts())
    }

    @Test
    fun playlistIsAddedSelectedKeptAndDeleted() {
        usePlaylist()
        // This second playlist has a single channel in the Kids group.
        val other = serve("/other.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"Kids\",Cartoons\nhttp://127.0.0.1:9/kids\n")
        launch()
        openPlaylists()
        type("Playlist Name", "Kids")
        type("M3U URL", other)
        click("Add New")
        assertTrue("Kids" in texts())
        // Both fields are cleared after a successful add.
        assertEquals(listOf("", ""), fieldTexts())

        // Selecting the row loads the new list, plays its only channel and stores its URL as the
        // active playlist.
        click("Kids")
        idleUntil { "Cartoons" in texts() }
        assertEquals("http://127.0.0.1:9/kids", playing())
        assertEquals(other, prefs.getString(KEY_ACTIVE_PLAYLIST_URL, null))

        // Restarting checks that both the added playlist and the choice survive.
        restart(waitFor = "http://127.0.0.1:9/kids")
        openPlaylists()
        deleteButtonOf("Kids")!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        // Delete first asks for confirmation in a dialog, and Cancel keeps the row.
        assertTrue("Do you want to delete Kids?" in texts(dialogRoot()))
        click("Cancel", dialogRoot())
        assertTrue("Kids" in texts())

        deleteButtonOf("Kids")!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        click("Delete", dialogRoot())
        assertFalse("Kids" in texts())
        // Deleting the active playlist falls back to the default URL from resources, and the saved
        // list becomes an empty JSON array.
        assertEquals(getDefaultUrl(), prefs.getString(KEY_ACTIVE_PLAYLIST_URL, null))
        assertEquals("[]", prefs.getString(KEY_PLAYLISTS, null))
    }

    private fun getDefaultUrl() = activity.getString(R.string.default_playlist_url)

    @Test
    fun blankFieldAddsNothingAndTheDefaultPlaylistCannotBeDeleted() {
        usePlaylist()
        launch()
        openPlaylists()
        type("Playlist Name", "Half typed")
        click("Add New")
        // With the URL blank, nothing is added, the typed name stays, and KEY_PLAYLISTS is never
        // written.
        assertEquals(listOf("Half typed", ""), fieldTexts())
        assertEquals(null, prefs.getString(KEY_PLAYLISTS, null))
        // The Default row has no delete button.
        assertEquals(null, deleteButtonOf("Default"))
    }

    @Test
    fun upAndDownStepThroughThePlaylistRows() {
        // As after adding playlists and deleting the first: the ids no longer follow the rows.
        val served = usePlaylist()
        // Stores twelve playlists with ids 2 to 13. Each has a distinct query on the same served
        // URL, so all of them load the sample, and P2 is made active.
        prefs.edit().putString(KEY_PLAYLISTS, (2..13).joinToString(",", "[", "]") { """{"id":"$it","name":"P$it","url":"$served?$it"}""" })
            .putString(KEY_ACTIVE_PLAYLIST_URL, "$served?2").commit()
        launch()
        openPlaylists()
        // Focus starts on the active row.
        assertEquals(listOf("P2"), focused())
        press(KEYCODE_DPAD_UP)
        assertEquals(listOf("Default"), focused())
        // Up on Default finds nothing above it, so the Down that follows lands back on P2.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN)
        assertEquals(listOf("P2"), focused())
        press(KEYCODE_TAB) // to P2's delete icon
        // Tab moves focus to P2's delete icon, which the parent row's label identifies. Up from
        // the icon then reaches Default.
        assertEquals("P2", nodes().single { it.config.getOrNull(SemanticsProperties.Focused) == true }.parent?.label())
        press(KEYCODE_DPAD_UP)
        assertEquals(listOf("Default"), focused())

        // The active row lies below the visible rows: Down on Add New stays there.
        prefs.edit().putString(KEY_ACTIVE_PLAYLIST_URL, "$served?13").commit()
        restart()
        openPlaylists()
        press(KEYCODE_TAB, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        assertEquals(listOf("Add New"), focused())
    }

    /**
     * The channel list opens focused on the playing channel. Moving focus does not change
     * playback; only Enter does, and it also closes the drawer.
     */
    @Test
    fun channelDrawerMovesFocusAndSelects() {
        usePlaylist()
        launch()
        press(KEYCODE_DPAD_LEFT)
        assertTrue(drawerOpen())
        assertEquals(listOf("1", "News One"), focused())

        press(KEYCODE_DPAD_DOWN)
        assertEquals(listOf("2", "News Two"), focused())
        assertEquals(channelUrl(1), playing())

        press(KEYCODE_ENTER)
        assertEquals(channelUrl(2), playing())
        assertFalse(drawerOpen())

        press(KEYCODE_DPAD_LEFT)
        // Reopening the drawer focuses the channel now playing.
        assertEquals(listOf("2", "News Two"), focused())
        press(KEYCODE_DPAD_RIGHT)
        assertFalse(drawerOpen())
    }

    @Test
    fun channelFocusWrapsAtBothEndsAndAnEmptyListKeepsTheDrawer() {
        usePlaylist()
        launch()
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP)
        // Up from the first channel wraps to the last, and Down wraps back to the first.
        assertEquals(listOf("4", "Movie One"), focused())
        press(KEYCODE_DPAD_DOWN)
        assertEquals(listOf("1", "News One"), focused())

        // Favorites is empty: the drawer keeps focus, Up and Down find nothing, Left still works.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        assertEquals("Favorites", texts().last())
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP)
        assertTrue(drawerOpen())
        press(KEYCODE_DPAD_LEFT)
        assertTrue("Movies" in texts())
    }

    @Test
    fun categoriesFilterTheChannelList() {
        usePlaylist()
        launch()
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT)
        // distinct() is needed because a category name can appear more than once in the texts.
        assertEquals(categories, texts().filter { it in categories }.distinct())
        assertEquals(listOf("All channels"), focused().distinct())

        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_ENTER)
        // After choosing News, the list shows the News header followed by only the News channels.
        assertEquals(listOf("News", "1", "News One", "2", "News Two"), texts().dropWhile { it != "News" })

        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT)
        assertTrue("Add New" in texts())
        press(KEYCODE_DPAD_RIGHT)
        assertTrue("Movies" in texts())
        // Leaving the pane and coming back keeps the News filter, and focus lands on its first
        // channel.
        press(KEYCODE_DPAD_LEFT)
        assertEquals(listOf("1", "News One"), focused())
    }

    @Test
    fun drawerClosesAfterTenIdleSecondsOrOnBack() {
        usePlaylist()
        launch()
        press(KEYCODE_DPAD_LEFT)
        // Each press restarts the 10 s count. At the check, about 6.4 s have passed since Down, so
        // the drawer is still open. After the next 4488 ms, about 10.9 s have passed, and the
        // drawer has closed.
        idle(6000)
        press(KEYCODE_DPAD_DOWN)
        idle(6000)
        assertTrue(drawerOpen())
        idle(4500)
        assertFalse(drawerOpen())

        press(KEYCODE_DPAD_LEFT)
        assertTrue(drawerOpen())
        press(KEYCODE_BACK)
        assertFalse(drawerOpen())
    }

    @Test
    fun drawerWidthFollowsTheMode() {
        usePlaylist()
        launch()
        val dp = activity.resources.displayMetrics.density
        // boundsInRoot is in pixels, so dividing by density gives dp.
        fun width() = drawerPane().boundsInRoot.width / dp
        press(KEYCODE_DPAD_LEFT)
        // The widths are 280 dp for channels, 360 for categories, 380 for playlists and 400 for
        // the right drawer, which Right opens from playback after Back.
        assertEquals(280f, width())
        press(KEYCODE_DPAD_LEFT)
        assertEquals(360f, width())
        press(KEYCODE_DPAD_RIGHT)
        assertEquals(380f, width())
        press(KEYCODE_BACK, KEYCODE_DPAD_RIGHT)
        assertEquals(400f, width())
    }
}
