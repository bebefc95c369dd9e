/*
 * Bundles the coroutine scope, interaction counter, right-menu and overlay flags, menu mode and
 * drawer state into a no-argument callback that calls openChannelDrawer with them.
 */
package com.rentedex.ottnavigator

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OpenChannelDrawerAction(
    private val scope: CoroutineScope,
    private val drawerInteractionVersion: MutableIntState,
    private val showRightMenu: MutableState<Boolean>,
    private val showChannelOverlay: MutableState<Boolean>,
    private val showLogoOverlay: MutableState<Boolean>,
    private val currentMenuMode: MutableState<LeftMenuMode>,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // Arguments follow openChannelDrawer's parameter order, which differs from the order
        // OpenRightDrawerAction uses for openRightDrawer.
        openChannelDrawer(
            scope,
            drawerInteractionVersion,
            showRightMenu,
            showChannelOverlay,
            showLogoOverlay,
            currentMenuMode,
            drawerState
        )
    }
}
