/*
 * Matches on the key alone: Back returns true and any other key false, whatever the event type.
 */
package com.rentedex.ottnavigator

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

object ExitConfirmationBackKeyHandler : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return keyEvent.key == Key.Back
    }
}
