/*
 * No-argument function object that passes the captured interaction counter state to
 * markDrawerInteraction on every call.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableIntState

class MarkDrawerInteractionMenuAction(private val drawerInteractionVersion: MutableIntState) : () -> Unit {
    override fun invoke() {
        markDrawerInteraction(drawerInteractionVersion)
    }
}
