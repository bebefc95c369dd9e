/*
 * Wraps closing a Material 3 DrawerState as a suspend function of a CoroutineScope; invoke returns
 * once close() returns.
 */
package com.rentedex.ottnavigator

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

class CloseDrawerEffect(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
