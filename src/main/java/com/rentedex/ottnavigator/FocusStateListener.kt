/*
 * A focus callback that copies focusState.isFocused into shared Boolean state on every focus
 * change, so readers of that state recompose.
 */
package com.rentedex.ottnavigator

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateListener(
    private val isFocusedItem: MutableState<Boolean>,
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        isFocusedItem.value = focusState.isFocused
    }
}
