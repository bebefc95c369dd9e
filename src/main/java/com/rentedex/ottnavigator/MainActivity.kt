/*
 * Hosts the Compose UI and lets the player screen see hardware keys before normal dispatch;
 * StreamNavRoot reports a handler, or null, through onPlayerKeyHandlerChanged.
 */
package com.rentedex.ottnavigator

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    /** Handed out by the player screen while it is shown; it sees every key event first. */
    private var playerKeyHandler: ((KeyEvent) -> Boolean)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            StreamNavRoot(
                defaultPlaylistUrl = getString(R.string.default_playlist_url),
                onExitApp = { finish() },
                onPlayerKeyHandlerChanged = { playerKeyHandler = it },
            )
        }
    }

    /**
     * When the handler returns true, super is never called, so Compose never sees the key; when it
     * returns false or there is no handler, the key goes on as usual.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        playerKeyHandler?.invoke(event) == true || super.dispatchKeyEvent(event)
}
