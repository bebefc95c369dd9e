/*
 * Suspend function object that closes the captured DrawerState when invoked, ignoring the scope it
 * receives.
 */
package com.rentedex.ottnavigator

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

class CloseKeyDrawerEffect(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
