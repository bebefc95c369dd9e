/*
 * Focus-change callback that mirrors the element's focused flag into a shared boolean state that
 * other code reads.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateHandler(
    val isFocusedState: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isFocusedState.value = focusState.isFocused
    }
}
