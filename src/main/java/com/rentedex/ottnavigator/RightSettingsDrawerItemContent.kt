/*
 * Renders one entry of a lazy list of drawer actions: the action's row, plus stream details for
 * the selected channel under the entry titled "Refresh stream". The constructor holds all
 * list-wide state, so invoke needs only the item index.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

class RightSettingsDrawerItemContent(
    private val items: List<RightDrawerAction>,
    private val menuActions: List<RightDrawerAction>,
    private val actionFocusRequesters: List<FocusRequester>,
    private val listState: LazyListState,
    private val compact: Boolean,
    private val onUserInteraction: () -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedChannel: Channel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val action = items[index]
        RightDrawerActionRow(
            action,
            index,
            menuActions,
            actionFocusRequesters,
            listState,
            compact,
            onUserInteraction,
            onDismiss,
        )
        // Stream details are shown beneath the refresh action.
        if (action.title == "Refresh stream") {
            // The title must match this exact text, or the details are not shown; the 12 dp spacer
            // separates them from the row.
            Spacer(Modifier.height(12.dp))
            StreamDetails(
                selectedChannel,
                Modifier.padding(horizontal = 22.dp),
            )
        }
    }
}
