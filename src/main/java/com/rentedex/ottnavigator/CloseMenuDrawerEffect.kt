/*
 * Suspend function object that calls close() on the captured DrawerState and returns when that
 * call completes.
 */
package com.rentedex.ottnavigator

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

class CloseMenuDrawerEffect(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
