/*
 * Drives MainActivity under Robolectric as a test base. It feeds the app playlists and logos from
 * a loopback HTTP server, then reads back what it shows through the Compose semantics tree and the
 * VideoView's shadow. A test first serves content and writes preferences with usePlaylist, so both
 * are in place before launch starts the activity. press, click and idleUntil then act on the
 * activity, and each advances the paused main-looper clock in 17 ms frames. Lookups search the
 * activity's decor view, or a dialog's when a root is passed. close runs after every test to stop
 * the server and drain leftover main-thread and IO work.
 */
package com.rentedex.ottnavigator

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

/** Drives MainActivity as a remote and a screen reader would: key events and the semantics tree. */
abstract class AppDriver {
    /**
     * Port 0 lets the system pick a free port, which url() reads back. JUnit builds a new instance
     * for each test, so each test gets its own started server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Throws until start() has set the controller.
     */
    val activity: MainActivity get() = controller!!.get()
    /**
     * The same preferences file the app reads, so anything written here before start() is seen at
     * startup.
     */
    val prefs: SharedPreferences
        get() = RuntimeEnvironment.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Serves [body] at [path] on the loopback server and gives its URL. */
    fun serve(path: String, body: String): String = serve(path, body.toByteArray())

    /**
     * Registers a handler that always answers 200 with the whole array as the body.
     * HttpServer.createContext rejects a path that is already registered, so each path can be
     * served only once per test.
     */
    fun serve(path: String, bytes: ByteArray): String {
        server.createContext(path) { exchange ->
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            // Closing the body stream ends the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        return url(path)
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Serves [body] (the sample by default) and makes it the active playlist, as if chosen earlier. */
    fun usePlaylist(body: String = sample()): String = serve("/active.m3u", body).also {
        // commit() writes synchronously, so the active URL is stored before the activity is built.
        prefs.edit().putString(KEY_ACTIVE_PLAYLIST_URL, it).commit()
    }

    /** Four channels in three groups; the first has a logo, served here. */
    fun sample(): String {
        // An 8x8 bitmap compressed to PNG gives the first channel's tvg-logo real image bytes to
        // load.
        val logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        serve("/logo.png", ByteArrayOutputStream().also { logo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        // trimIndent removes the shared indentation, so every line starts with # or with the
        // stream URL.
        return """
            #EXTM3U
            #EXTINF:-1 tvg-logo="${url("/logo.png")}" group-title="News",News One
            ${channelUrl(1)}
            #EXTINF:-1 group-title="News",News Two
            ${channelUrl(2)}
            #EXTINF:-1 group-title="Sports",Sports One
            ${channelUrl(3)}
            #EXTINF:-1 group-title="Movies",Movie One
            ${channelUrl(4)}
        """.trimIndent()
    }

    /** Starts MainActivity; the splash runs. */
    fun start(): MainActivity {
        // Frames come as the clock moves on, as on a device, not all at once whenever the looper idles.
        ShadowChoreographer.setPaused(true)
        // setup() takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /**
     * Starts MainActivity, lets the splash run out and waits for [waitFor] to play, then for its
     * number and name to show, which come a frame or two later.
     */
    fun launch(waitFor: String? = channelUrl(1)): MainActivity {
        start()
        // Runs 264 frames (4488 ms) so the splash timeout passes on the looper clock.
        idle(SPLASH_MS)
        // A null waitFor skips the wait, for playlists that have no channel to play.
        if (waitFor != null) idleUntil { playing() == waitFor }
        // The default 400 ms of frames gives the overlay's number and name time to appear after
        // playback starts.
        idle()
        return activity
    }

    /** Closes MainActivity and launches it anew. */
    fun restart(waitFor: String? = channelUrl(1)): MainActivity {
        // Takes the old activity fully down before launch builds a new controller. Preferences
        // persist, so the new run sees what the old one saved.
        controller!!.pause().stop().destroy()
        return launch(waitFor)
    }

    /**
     * One frame of the main thread. Compose lays out while a device draws, which Robolectric
     * doesn't: each frame here asks for a layout pass instead.
     */
    private fun frame() {
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView })
            .mapNotNull { findView(it, ViewRootForTest::class.java) }
            .forEach { it.view.requestLayout() }
        // 17 ms is about one 60 Hz frame. idleFor runs every main-looper task due in that span,
        // including the paused Choreographer's frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
    }

    /**
     * Runs frames until [cond] holds. Channels and logos load on other threads in real time, so
     * each frame waits a little for them.
     */
    fun idleUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        // Measured in wall-clock time, not looper time, because the background loads it waits for
        // run in real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            frame()
            if (cond()) return
            // The failure message includes the playing URI, the visible texts and all preferences,
            // to show the state at the timeout.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms: playing ${playing()}, ${texts()}, ${prefs.all}")
            // The sleep gives worker threads real time between frames; the looper clock does not
            // move during it.
            Thread.sleep(10)
        }
    }

    /** Lets [ms] pass on the main thread's clock, which delay() follows here (see pom.xml). */
    fun idle(ms: Long = 400) = repeat((ms / 17).toInt()) { frame() }

    /** Sends a key press as a remote does (down, then up) and lets the screen settle. */
    fun press(vararg keyCodes: Int) = keyCodes.forEach { code ->
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        // The up event completes the press, so handlers that act on either down or up see it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // Each key then gets 23 frames (391 ms), so press with three keys advances the clock by
        // about 1.2 s.
        idle()
    }

    /**
     * Throws when there is no VideoView. playing() returns null in that case instead.
     */
    fun video(): VideoView = findView(activity.window.decorView, VideoView::class.java)!!

    /**
     * Returns the URI last set on the VideoView, as recorded by Robolectric's shadow.
     */
    fun playing(): String? = findView(activity.window.decorView, VideoView::class.java)?.let { shadowOf(it).videoURIString }

    /**
     * Depth-first and pre-order: the root is checked first, then the children in order, and the
     * first match wins.
     */
    fun <T> findView(v: View, cls: Class<T>): T? {
        if (cls.isInstance(v)) return cls.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) findView(v.getChildAt(i), cls)?.let { return it }
        return null
    }

    /**
     * Flattens the semantics tree in pre-order. Returns an empty list when there is no Compose
     * view under root.
     */
    fun nodes(root: View = activity.window.decorView): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        // Only the first Compose root found under the view is walked.
        findView(root, ViewRootForTest::class.java)?.let { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    /** A node's text, or for a picture its description. */
    fun SemanticsNode.label(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "")
            .ifEmpty { config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: "" }

    /**
     * Keeps tree order with empty labels dropped; tests rely on this order through take and
     * dropWhile.
     */
    fun texts(root: View = activity.window.decorView) = nodes(root).map { it.label() }.filter { it.isNotEmpty() }

    /** The texts of the focused node and of what lies inside it. */
    fun focused(): List<String> {
        // Takes the last node flagged Focused in pre-order. Returns an empty list when nothing has
        // focus.
        val node = nodes().lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: return emptyList()
        val out = mutableListOf<String>()
        // Collects the node's own label and then its descendants' labels, so a channel row gives
        // ["1", "News One"].
        fun walk(n: SemanticsNode) { out += n.label(); n.children.forEach(::walk) }
        walk(node)
        return out.filter { it.isNotEmpty() }
    }

    fun click(label: String, root: View = activity.window.decorView) {
        // Needs a clickable node with exactly this label; first() throws when there is none.
        nodes(root).first { it.label() == label && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // The action runs at once, and idle() then lets the screen recompose.
        idle()
    }

    /** True while a drawer is open: its pane offers the Dismiss action. */
    fun drawerOpen() = nodes().any { SemanticsActions.Dismiss in it.config }

    /** The open drawer's pane. */
    fun drawerPane() = nodes().single { SemanticsActions.Dismiss in it.config }

    fun dialogRoot(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Closes the app and lets its last tasks run: Compose's main-thread dispatcher lives on
     * across tests, and a task of it dropped at a test's end would leave it stalled. A read still
     * running on Dispatchers.IO (a logo, say) hands its coroutine back to that dispatcher when it
     * ends, so the workers must be idle before the last tasks run.
     */
    @After
    fun close() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0)
        // Destroys only an activity that is not already destroyed.
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // This first drain runs what the closing lifecycle posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val end = System.currentTimeMillis() + 10_000
        var quiet = 0
        // Waits for three checks in a row, about 15 ms, with no runnable DefaultDispatcher worker,
        // or gives up after 10 s.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            val busy = Thread.getAllStackTraces().keys
                .any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
            // Any busy check starts the count again.
            quiet = if (busy) 0 else quiet + 1
            Thread.sleep(5)
        }
        // This second drain runs the continuations that the finished workers handed back to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    companion object {
        /** Stream URLs are only handed to the player, which plays nothing under Robolectric. */
        fun channelUrl(n: Int) = "http://127.0.0.1:9/stream/$n"

        /** The splash's timeout, with a little to spare. */
        const val SPLASH_MS = 4500L
    }
}
