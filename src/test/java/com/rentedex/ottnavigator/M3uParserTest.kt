/*
 * Plain JVM tests of M3uParser.parse on raw text, and of LoadChannelsTask on a connection that is
 * refused. They run without the Robolectric runner, and the failing load is invoked inside
 * runBlocking.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    @Test
    fun readsNameGroupLogoAndTheNextUrlLine() {
        val channels = M3uParser.parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="a" tvg-logo="http://logo/a.png" group-title="News",First
            # a comment between an entry and its URL
            http://stream/a

            #EXTINF:-1,Plain
            http://stream/b
            """.trimIndent()
        )
        assertEquals(
            listOf(
                Channel("First", "http://stream/a", "News", "http://logo/a.png"),
                Channel("Plain", "http://stream/b", null, null),
            ),
            channels,
        )
    }

    @Test
    fun nameFollowsTheLastCommaOutsideQuotes() {
        // The comma inside the quoted group does not split it. The name is the text after the last
        // unquoted comma, so it is "City Live".
        val channel = M3uParser.parse("#EXTINF:-1 group-title=\"News, Local\",Old name,City Live\nhttp://s/1").single()
        assertEquals("News, Local", channel.group)
        assertEquals("City Live", channel.name)
    }

    @Test
    fun entriesWithoutUrlAndOtherLinesAreSkipped() {
        // A URL with no #EXTINF before it is dropped. So is an #EXTINF followed by another
        // #EXTINF, and a trailing #EXTINF at the end.
        val text = "http://orphan\n#EXTINF:-1,No url\n#EXTINF:-1,Has url\nhttp://s/2\n#EXTINF:-1,Last without url"
        assertEquals(listOf(Channel("Has url", "http://s/2", null, null)), M3uParser.parse(text))
        assertEquals(emptyList<Channel>(), M3uParser.parse(""))
        assertEquals(emptyList<Channel>(), M3uParser.parse("<html><body>Not found</body></html>"))
    }

    /**
     * The task takes its URL from the state it is given. A failed read returns an empty list
     * instead of throwing.
     */
    @Test
    fun aFailedReadGivesAnEmptyList() = runBlocking {
        // Nothing listens on port 9 of the loopback address: the connection is refused.
        assertEquals(emptyList<Channel>(), LoadChannelsTask(mutableStateOf("http://127.0.0.1:9/none.m3u")).invoke(this))
    }
}
