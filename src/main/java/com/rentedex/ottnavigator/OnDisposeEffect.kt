/*
 * Compose DisposableEffect result that, on dispose, calls the key-handler change callback with
 * null.
 */
package com.rentedex.ottnavigator

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectResult

class OnDisposeEffect(private val onPlayerKeyHandlerChanged: (((KeyEvent) -> Boolean)?) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onPlayerKeyHandlerChanged(null)
    }
}
