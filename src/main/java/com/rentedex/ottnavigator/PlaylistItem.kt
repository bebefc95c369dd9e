/*
 * Renders one playlist row of a lazy list for TV-style D-pad and touch use. The class is built
 * once with the list, the active URL, focus requesters, callbacks and a shared deletion state. Its
 * invoke is then called for each index to draw that row. Focus state lives inside each row.
 * Selection, settings navigation and deletion go back out through the callbacks, or by writing the
 * chosen playlist into playlistToDelete, which leaves any confirmation to whoever observes that
 * state. Left and Right keys jump out of the list, while other keys fall through to normal focus
 * movement.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * playlistToDelete is shared with the caller: a non-null value marks a requested deletion, and
 * this class only ever sets it, never clears it.
 */
class PlaylistItem(
    private val items: List<Playlist>,
    private val activeUrl: String,
    private val firstPlaylistFocusRequester: FocusRequester,
    private val onMoveToSettings: () -> Unit,
    private val onSelectPlaylist: (Playlist) -> Unit,
    private val onUserInteraction: () -> Unit,
    private val addButtonFocusRequester: FocusRequester,
    private val playlistToDelete: MutableState<Playlist?>
){
     /**
      * Called once per visible row; index must lie within items or the lookup below throws.
      */
     @Composable
     operator fun invoke(scope: LazyItemScope, index: Int) {
         val playlist = items[index]
         // Matching is by URL, so every playlist whose url equals activeUrl is drawn as active.
         val isActive = playlist.url == activeUrl

         // Focus/highlight state (TV style)
         var isFocused by remember { mutableStateOf(false) }

         // Modifier order matters: the focus requester, focus listener and key handler sit before
         // focusable so they attach to this row's focus target. The first padding sits outside the
         // drawn outline, giving a 4dp gap between rows, while the last padding sits inside the
         // outline and click area.
         Row(
             modifier = Modifier.fillMaxWidth()
                 .padding(horizontal = 0.dp, vertical = 4.dp)
                 // Hook in the FocusRequester for the very first item
                 .then(if (index == 0) Modifier.focusRequester(firstPlaylistFocusRequester) else Modifier)
                 .onFocusChanged { isFocused = it.isFocused }
                 .onPreviewKeyEvent { keyEvent ->
                     if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionLeft) {
                         // Left is consumed on key down so focus does not also move left inside
                         // the list.
                         onMoveToSettings()
                         true
                     } else if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight) {
                         // Explicitly handle Right to jump to the + button
                         addButtonFocusRequester.requestFocus()
                         // Returning true stops the default focus search, which would otherwise
                         // pick whatever lies to the right.
                         true
                     } else if (keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Enter) {
                         // Selection fires on key up rather than key down, so holding the key,
                         // which repeats key downs, still gives one selection.
                         onSelectPlaylist(playlist)
                         true
                     } else {
                         // Up, Down and all other keys stay unconsumed so the list's normal focus
                         // movement and the clickable still handle them.
                         false
                     }
                 }
                 // Make the row focusable for D-pad navigation
                 .focusable()
                 .drawBehind {
                     // Neon outline when focused, grey outline for the active playlist
                     if (isFocused) {
                         // Focus is checked first, so a focused active row shows the neon outline
                         // rather than the grey one.
                         drawRect(
                             color = MotifFocusNeon,
                             topLeft = Offset(0f, 0f),
                             size = Size(size.width, size.height), // Height bounds for horizontal highlight
                             style = Stroke(width = 4f)
                         )
                     } else if (isActive) {
                         // Stroke widths here are in pixels, not dp, so the outline's visual
                         // thickness varies with screen density.
                         drawRect(
                             color = Color.LightGray,
                             topLeft = Offset(0f, 0f),
                             size = Size(
                                 size.width,
                                 size.height
                             ), // Height bounds for horizontal highlight
                             style = Stroke(width = 6f)
                         )
                     }
                 }
                 .background(if (isFocused) MotifFocusNeon.copy(alpha = 0.06f) else Color.Transparent, RoundedCornerShape(4.dp))
                 .combinedClickable(  onClick = {
                     onUserInteraction()
                     onSelectPlaylist(playlist)
                 }, onLongClick = {
                     onUserInteraction()
                     // Request deletion via the standard long click dialog, as the icon does
                     if (playlist.id != DEFAULT_PLAYLIST_ID) playlistToDelete.value = playlist
                 })
                 .padding(start = 10.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
             horizontalArrangement = Arrangement.SpaceBetween,
             verticalAlignment = Alignment.CenterVertically // Important for the 'x' icon
         ) {
             // Focus and active state both switch the title to neon and medium weight, so only the
             // outline tells them apart.
             Text(
                 text = playlist.name,
                 color = if (isFocused || isActive) MotifFocusNeon else Color.White,
                 fontSize = 14.sp,
                 fontWeight = if (isFocused || isActive) FontWeight.Medium else FontWeight.Normal
             )

             // Only show delete 'x' for non-default playlists
             if (playlist.id != DEFAULT_PLAYLIST_ID) {
                 // The icon has its own click target, so a tap on it requests deletion directly,
                 // while a long press on the row does the same.
                 Icon(
                     imageVector = Icons.Default.Clear,
                     contentDescription = "Delete Playlist",
                     modifier = Modifier
                         .size(20.dp)
                         .clickable {
                             onUserInteraction()
                             // Same request as the long press; the default playlist never gets
                             // here because its icon is not shown.
                             playlistToDelete.value = playlist
                         },
                     tint = Color.Gray
                 )
             }
         }
     }
}
