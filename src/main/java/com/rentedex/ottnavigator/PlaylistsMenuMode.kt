/*
 * A D-pad driven screen for managing playlists, with name and URL fields and an Add button above a
 * lazy list of playlists, plus a confirmation dialog for deletion. The only local state is the
 * draft name and URL and the playlist waiting to be deleted. Every add, delete or select leaves
 * through the callbacks, so the caller owns the playlist list and activeUrl. Focus moves by
 * explicit FocusRequesters: from the name field to the URL field, then the button, then one chosen
 * playlist row. Right on any of these calls onMoveToSettings, and typing or clicking first reports
 * onUserInteraction.
 */
package com.rentedex.ottnavigator

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun PlaylistsMenuMode(
    playlists: List<Playlist>,
    activeUrl: String,
    onAddPlaylist: (url: String, name: String) -> Unit,
    onDeletePlaylist: (Playlist) -> Unit,
    onSelectPlaylist: (Playlist) -> Unit,
    onUserInteraction: () -> Unit = {},
    onMoveToSettings: () -> Unit = {}
) {
    // Draft values for the form; they are cleared only after a successful add, so a rejected add
    // keeps what was typed.
    var newName by remember { mutableStateOf("") }
    var newUrl by remember { mutableStateOf("") }
    // A non-null value shows the delete dialog; confirm, cancel and outside dismissal all set it
    // back to null.
    var playlistToDelete by remember { mutableStateOf<Playlist?>(null) }

    val nameRequester = remember { FocusRequester() }
    val urlRequester = remember { FocusRequester() }
    val saveButtonRequester = remember { FocusRequester() }
    // Attached to a single row (the first or the active one), so both the size effect and Down
    // from the button land on that row.
    val firstPlaylistRequester = remember { FocusRequester() }

    // Keyed on the count only, so it runs on first composition and after an add or delete changes
    // the size, but not when entries change while the size stays the same. requestFocus throws
    // IllegalStateException when the requester is not attached to any composed node, which can
    // happen when the target row of the lazy list is not composed; that case is ignored.
    LaunchedEffect(playlists.size) {
        if (playlists.isNotEmpty()) {
            try { firstPlaylistRequester.requestFocus() } catch (e: IllegalStateException) { }
        }
    }

    // --- Delete Dialog ---
    val pendingDelete = playlistToDelete
    // Copying the state into a local val lets the lambdas below use it as non-null even after the
    // state is later reset to null.
    if (pendingDelete != null) {
        AlertDialog(
            containerColor = MotifSurface,
            titleContentColor = Color.White,
            textContentColor = Color.White,
            onDismissRequest = { playlistToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    if (pendingDelete.id != DEFAULT_PLAYLIST_ID) {
                        // The delete icon is not shown for the default playlist, and this check
                        // also blocks it here; the dialog still closes either way.
                        onDeletePlaylist(pendingDelete)
                    }
                    playlistToDelete = null
                }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { playlistToDelete = null }) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete playlist") },
            text = { Text("Do you want to delete ${pendingDelete.name}?") }
        )
    }

    // --- UI Layout ---
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Name Field
        TextField(
            value = newName,
            onValueChange = { onUserInteraction(); newName = it },
            modifier = Modifier.fillMaxWidth()
                .padding(bottom = 8.dp)
                .focusRequester(nameRequester)
                .onPreviewKeyEvent {
                    // Only KeyDown is handled, so KeyUp passes through. Returning true consumes
                    // the key, so Compose's own focus search does not also move focus.
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            Key.DirectionDown -> {
                                // Down goes straight to the URL field rather than relying on
                                // geometric focus search.
                                urlRequester.requestFocus()
                                true
                            }

                            Key.DirectionRight -> {
                                // Right is consumed here, so it never moves the text caret and
                                // leaves the screen instead.
                                onMoveToSettings()
                                true
                            }

                            else -> false
                        }
                    } else false
                },
            placeholder = { Text("Playlist Name") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = MotifSurface,
                unfocusedContainerColor = MotifInputSurface,
                cursorColor = MotifAccent,
                focusedIndicatorColor = MotifAccent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            shape = RoundedCornerShape(8.dp)
        )

        // The URL field sits between the name field and the button: Up goes back to the name field
        // and Down goes to the Add button.
        TextField(
            value = newUrl,
            onValueChange = { onUserInteraction(); newUrl = it },
            modifier = Modifier.fillMaxWidth()
                .padding(bottom = 12.dp)
                .focusRequester(urlRequester)
                .onPreviewKeyEvent {
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            Key.DirectionUp -> {
                                nameRequester.requestFocus()
                                true
                            }

                            Key.DirectionDown -> {
                                saveButtonRequester.requestFocus()
                                true
                            }

                            Key.DirectionRight -> {
                                onMoveToSettings()
                                true
                            }

                            else -> false
                        }
                    } else false
                },
            placeholder = { Text("M3U URL") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = MotifSurface,
                unfocusedContainerColor = MotifInputSurface,
                cursorColor = MotifAccent,
                focusedIndicatorColor = MotifAccent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            shape = RoundedCornerShape(8.dp)
        )

        Button(
            onClick = {
                onUserInteraction()
                if (newName.isNotBlank() && newUrl.isNotBlank()) {
                    // The arguments are passed url first and then name, matching the callback's
                    // parameter order. The values are sent as typed, without trimming, and a blank
                    // field makes the click do nothing except report interaction.
                    onAddPlaylist(newUrl, newName)
                    // The form is cleared only after the callback, so the next entry starts empty.
                    newName = ""; newUrl = ""
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(saveButtonRequester)
                .onPreviewKeyEvent {
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            Key.DirectionUp -> {
                                // Up returns to the URL field, which closes the name, URL, button
                                // chain in both directions.
                                urlRequester.requestFocus()
                                true
                            }

                            Key.DirectionDown -> {
                                // Down is consumed even with no playlists, or with the active row
                                // scrolled out of the list, so focus stays on the button instead
                                // of wandering.
                                if (playlists.isNotEmpty())
                                    try { firstPlaylistRequester.requestFocus() } catch (e: IllegalStateException) { }
                                true
                            }

                            Key.DirectionRight -> {
                                // Right acts the same on every control on this screen, so the user
                                // can reach settings from anywhere.
                                onMoveToSettings()
                                true
                            }

                            else -> false
                        }
                    } else false
                },
            colors = ButtonDefaults.buttonColors(containerColor = MotifFocusNeon)
        ) {
            Text(
                "Add New",
                modifier = Modifier.padding(8.dp),
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }

        // Spacers and a one-pixel translucent line separate the form from the list.
        Spacer(modifier = Modifier.height(16.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0x33FFFFFF))
        )
        Spacer(modifier = Modifier.height(16.dp))

        // weight(1f) gives the list the height left under the form. Being lazy, it composes only
        // visible rows, which is why the focus requests above can fail.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are not keyed, so the remembered focus flag and interaction source follow the
            // position rather than the playlist when the list changes.
            itemsIndexed(playlists) { index, p ->
                val isSelected = p.url == activeUrl
                // Set by onFocusChanged below and used only to colour the name, because the click
                // indication is turned off.
                var isFocused by remember { mutableStateOf(false) }
                // The default playlist can be selected but gets no delete button.
                val isDefault = p.id == DEFAULT_PLAYLIST_ID
                // The first row takes firstPlaylistRequester when the active url matches no
                // playlist (index -1) or the first one (index 0). Otherwise it goes to the active
                // row. playlists[0] is only read inside an item, so the list is never empty here.
                val initialFocus =
                    (playlists.indexOfFirst { it.url == activeUrl } <= 0 && p.id == playlists[0].id) || (playlists.indexOfFirst { it.url == activeUrl }
                        == index)
                // Worked example for initialFocus: if activeUrl matches the playlist at index 2,
                // only row 2 gets firstPlaylistRequester. If it matches nothing, indexOfFirst
                // gives -1, and the row whose id equals playlists[0].id gets it. Other rows get
                // FocusRequester.Default.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .then(
                            if (isSelected) {
                                Modifier.background(Color(0x33FFFFFF)) // A subtle transparent white
                                    .border(1.dp, Color(0x22FFFFFF), RoundedCornerShape(8.dp))
                            } else Modifier
                        )
                        .kfocus(12.dp).focusRequester(if (initialFocus) firstPlaylistRequester else FocusRequester.Default)
                        .onFocusChanged {
                            // Records whether the row itself has focus; focus on its child delete
                            // button does not set it.
                            isFocused = it.isFocused
                        }
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            // Selection is only reported upward; the highlight moves once the
                            // caller passes a new activeUrl.
                            onUserInteraction()
                            onSelectPlaylist(p)
                        }
                        .onPreviewKeyEvent {
                            if (it.type == KeyEventType.KeyDown) {
                                when (it.key) {
                                    Key.DirectionUp -> {
                                        // The position is found by id instead of using index. Up
                                        // from the top row jumps to the Add button; on other rows
                                        // false lets default focus search move to the row above.
                                        if ((playlists.indexOfFirst { it.id == p.id }) == 0) {
                                            saveButtonRequester.requestFocus()
                                            true
                                        } else false
                                    }

                                    Key.DirectionRight -> {
                                        // Right leaves the list for settings instead of moving
                                        // focus to the row's delete button.
                                        onMoveToSettings()

                                        true
                                    }

                                    else -> false
                                }
                            } else false
                        },
                ) {
                    // PLAYLIST NAME
                    Text(
                        text = p.name,
                        color = if (isSelected || isFocused) MotifFocusNeon else Color.White,
                        modifier = Modifier.weight(1f).padding(12.dp),
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // The delete button is left out for the default playlist, so it cannot start a
                    // delete from the list.
                    if (!isDefault) {
                        Row {
                            // Clicking only opens the confirmation dialog. Its key handling
                            // mirrors the row's, so Up from the top row's button also reaches the
                            // Add button.
                            IconButton(onClick = { playlistToDelete = p }, modifier = Modifier.onPreviewKeyEvent {
                                if (it.type == KeyEventType.KeyDown) {
                                    when (it.key) {
                                        Key.DirectionUp -> {
                                            if ((playlists.indexOfFirst { it.id == p.id }) == 0) {
                                                saveButtonRequester.requestFocus()
                                                true
                                            } else false
                                        }

                                        Key.DirectionRight -> {
                                            onMoveToSettings()

                                            true
                                        }

                                        else -> false
                                    }
                                } else false
                            }) {
                                // The null content description means accessibility services get no
                                // label for this icon.
                                Icon(
                                    Icons.Default.Delete,
                                    null,
                                    tint = Color.Red
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
