/*
 * No-argument callback that calls openRightDrawer with the captured scope, interaction counter,
 * drawer state and overlay and right-menu flags.
 */
package com.rentedex.ottnavigator

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OpenRightDrawerAction(
    private val scope: CoroutineScope,
    private val drawerInteractionVersion: MutableIntState,
    private val drawerState: DrawerState,
    private val showChannelOverlay: MutableState<Boolean>,
    private val showLogoOverlay: MutableState<Boolean>,
    private val showRightMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The state objects are held by reference, so each call passes their current values rather
        // than values from construction time.
        openRightDrawer(scope, drawerInteractionVersion, drawerState, showChannelOverlay, showLogoOverlay, showRightMenu)
    }
}
