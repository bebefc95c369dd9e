/*
 * Runs the app under Robolectric on a 960 by 540 landscape TV screen, waits out the splash,
 * presses the keys named by the keys property, then reports the result. Output is printed and not
 * asserted: what plays, the labels inside the screen's width, the text of each shown dialog, and a
 * PNG of the window drawn with native graphics.
 */
package com.rentedex.ottnavigator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as a TV would, for a look at it (see README): not part of the test run.
 * `-Dkeys=LEFT,DOWN,ENTER` names the remote's keys to press once the splash has run out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AppDriver() {
    @Test
    fun showTheScreen() {
        start()
        idle(1000)
        println("Splash: " + texts().joinToString())
        // The two waits add up to SPLASH_MS and are split so the splash's texts are printed while
        // it still shows.
        idle(SPLASH_MS - 1000)
        try {
            // Catching the failed wait lets the run still print and picture the screen when
            // nothing plays.
            idleUntil { playing() != null }
        } catch (e: AssertionError) {
            println("Nothing plays: is the sample server of stubs/ running?")
        }
        idle()
        System.getProperty("keys").orEmpty().split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }.forEach {
            // LEFT becomes KEYCODE_DPAD_LEFT, while ENTER becomes KEYCODE_ENTER.
            val name = if (it in listOf("LEFT", "RIGHT", "UP", "DOWN", "CENTER")) "DPAD_$it" else it
            press(KeyEvent.keyCodeFromString("KEYCODE_$name"))
            idle(600)
        }
        val view = activity.window.decorView
        println("Playing: ${playing()}")
        // A closed drawer keeps its rows, off the screen.
        val shown = nodes().filter { it.boundsInRoot.right > 0 && it.boundsInRoot.left < view.width }
        println("On screen:\n  " + shown.map { it.label() }.filter { it.isNotEmpty() }.joinToString("\n  "))
        ShadowDialog.getShownDialogs().forEach { println("In a dialog:\n  " + texts(it.window!!.decorView).joinToString("\n  ")) }

        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/streamnav.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: target/streamnav.png")
    }
}
