/*
 * No-argument function object that forwards each call to markDrawerInteraction with the captured
 * interaction counter state.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableIntState

class MarkDrawerInteractionAction(private val drawerInteractionVersion: MutableIntState) : () -> Unit {
    override fun invoke() {
        markDrawerInteraction(drawerInteractionVersion)
    }
}
