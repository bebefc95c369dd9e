/*
 * Composes the whole player screen. A VideoView plays the selected channel under timed number and
 * logo overlays. One ModalNavigationDrawer serves as the left channel drawer and, with its layout
 * direction flipped, as the right stream menu; an exit dialog sits on top. All state is remembered
 * Compose state, seeded from SharedPreferences and written back when it changes. The active
 * playlist URL drives loading, loading drives the channel list and the selection, and the
 * selection drives playback, the overlays and the logo. A key handler registered with the activity
 * zaps and opens drawers while the drawer is closed, and any drawer interaction restarts a
 * ten-second auto-close.
 */
package com.rentedex.ottnavigator

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.KeyEvent
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * DEFAULT_PLAYLIST_ID is the id that savePlaylists leaves out. ALL_CHANNELS and FAVORITES are both
 * on-screen labels and the two values of selectedCategory that are not group titles.
 */
const val DEFAULT_PLAYLIST_ID = "default"
const val ALL_CHANNELS = "All channels"
const val FAVORITES = "Favorites"
const val OVERLAY_DURATION_MS = 4000L
const val DRAWER_AUTO_CLOSE_MS = 10_000L

/**
 * The player screen: the playing channel fills it, the channel drawer (channels, categories,
 * playlists) opens on the left and the stream menu on the right.
 */
@Composable
fun StreamNavApp(
    defaultPlaylistUrl: String,
    onExitApp: () -> Unit,
    onPlayerKeyHandlerChanged: (((KeyEvent) -> Boolean)?) -> Unit,
) {
    val context = LocalContext.current
    // remember fetches the preferences once while the screen stays composed, and the helpers in
    // StreamNavActions receive this same instance.
    val sharedPrefs = remember { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    val layout = rememberStreamNavLayout()
    val scope = rememberCoroutineScope()

    val playlists = remember {
        // The default playlist always comes first and is rebuilt from defaultPlaylistUrl; saved
        // playlists follow in stored order.
        mutableStateOf(listOf(Playlist(DEFAULT_PLAYLIST_ID, "Default", defaultPlaylistUrl)) + readPlaylists(sharedPrefs))
    }
    val activePlaylistUrl = remember {
        // With nothing stored, the default playlist is active.
        mutableStateOf(sharedPrefs.getString(KEY_ACTIVE_PLAYLIST_URL, null) ?: defaultPlaylistUrl)
    }
    val channels = remember { mutableStateOf<List<Channel>>(emptyList()) }
    // Null until a playlist loads, and again after an empty playlist loads; the VideoView stops
    // playback then.
    val selectedChannel = remember { mutableStateOf<Channel?>(null) }
    val streamFailureMessage = remember { mutableStateOf<String?>(null) }
    val favoriteChannelUrls = remember {
        // toSet copies the stored set, so the state never holds the instance that
        // SharedPreferences handed out; a missing key gives an empty set.
        mutableStateOf(sharedPrefs.getStringSet(KEY_FAVORITE_CHANNEL_URLS, null).orEmpty().toSet())
    }
    // Holds ALL_CHANNELS, FAVORITES or a group-title, and decides what filteredChannels contains.
    val selectedCategory = remember { mutableStateOf(ALL_CHANNELS) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Chooses which left-drawer list is shown; it is not read while showRightMenu is set.
    val currentMenuMode = remember { mutableStateOf(LeftMenuMode.CHANNELS) }
    val showRightMenu = remember { mutableStateOf(false) }
    val showChannelOverlay = remember { mutableStateOf(false) }
    val showLogoOverlay = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    // A counter whose value means nothing; each bump restarts the auto-close effect below.
    val drawerInteractionVersion = remember { mutableIntStateOf(0) }
    // The SystemClock.uptimeMillis time of the last accepted zap, or zero before the first one.
    val lastChannelNavigationAt = remember { mutableLongStateOf(0L) }
    // An index into filteredChannels, not channels; LeftDrawerUI moves it, and the matching row
    // carries channelsFocusRequester.
    val focusedChannelIndex = remember { mutableIntStateOf(0) }

    // Each wrapper is made once and receives the state holders themselves, not their current
    // values.
    val markInteraction = remember { MarkDrawerInteractionAction(drawerInteractionVersion) }
    val markMenuInteraction = remember { MarkDrawerInteractionMenuAction(drawerInteractionVersion) }
    val navigate = remember {
        NavigateToChannelAction(lastChannelNavigationAt, channels, selectedChannel, streamFailureMessage, sharedPrefs)
    }
    val openChannelDrawerAction = remember {
        OpenChannelDrawerAction(scope, drawerInteractionVersion, showRightMenu, showChannelOverlay, showLogoOverlay, currentMenuMode, drawerState)
    }
    val openRightDrawerAction = remember {
        OpenRightDrawerAction(scope, drawerInteractionVersion, drawerState, showChannelOverlay, showLogoOverlay, showRightMenu)
    }
    val toggleFavoriteAction = remember { ToggleFavoriteAction(sharedPrefs, favoriteChannelUrls) }
    // Returns Unit so it fits the (Channel) -> Unit callbacks; the Job of the launched selection
    // is dropped.
    val selectChannel = { channel: Channel ->
        scope.launch(block = SelectChannelWithDelay(channel, streamFailureMessage, selectedChannel))
        Unit
    }
    val onMenuModeChange = { mode: LeftMenuMode -> currentMenuMode.value = mode }

    // Channels load again whenever the active playlist changes; the last watched one plays.
    LaunchedEffect(activePlaylistUrl.value) {
        // Runs on the IO dispatcher. A new URL cancels this effect and starts a fresh load, so a
        // slow old playlist never overwrites the channels of a newer one.
        val loaded = withContext(Dispatchers.IO, LoadChannelsTask(activePlaylistUrl))
        channels.value = loaded
        // The previous playlist's group may not exist in the new one, so the category starts over
        // at all channels.
        selectedCategory.value = ALL_CHANNELS
        val lastUrl = sharedPrefs.getString(KEY_LAST_CHANNEL_URL, null)
        // Picks the last watched channel when this playlist has it, or else the first; an empty
        // playlist leaves nothing selected.
        selectedChannel.value = loaded.firstOrNull { it.url == lastUrl } ?: loaded.firstOrNull()
    }
    // Keyed on the channel, so every zap restarts the 4-second countdown; during rapid zapping the
    // overlays stay up until 4 s after the last zap.
    LaunchedEffect(selectedChannel.value) {
        if (selectedChannel.value != null) {
            showChannelOverlay.value = true
            showLogoOverlay.value = true
            delay(OVERLAY_DURATION_MS)
            showChannelOverlay.value = false
            showLogoOverlay.value = false
        }
    }
    // Keyed on the logo URL, so moving between channels that share a logo keeps the bitmap already
    // loaded.
    val logoBitmap by produceState<ImageBitmap?>(null, selectedChannel.value?.logo) {
        val logoUrl = selectedChannel.value?.logo
        // Clears the previous logo first, so it never shows over a channel whose own logo is still
        // loading or missing.
        value = null
        value = logoUrl?.let {
            withContext(Dispatchers.IO) {
                try {
                    // Uses an 8000 ms timeout. decodeByteArray returns null for bytes that are not
                    // an image, and any fetch error also yields null, so a bad logo just shows
                    // nothing.
                    readBytesWithTimeout(it, 8000).let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }?.asImageBitmap()
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    // targetValue flips when opening or closing starts, not when the slide ends, so this is true
    // for the whole opening animation.
    val drawerOpen = drawerState.targetValue == DrawerValue.Open
    // Restarts on every interaction bump: a drawer opened at 0 s and used at 7 s closes at 17 s.
    LaunchedEffect(drawerOpen, drawerInteractionVersion.intValue) {
        if (drawerOpen) {
            delay(DRAWER_AUTO_CLOSE_MS)
            // Closing changes drawerOpen, which cancels this effect: the closing runs outside it.
            scope.launch(block = CloseDrawerEffect(drawerState))
        }
    }
    // Active only while the drawer is open; with the drawer closed, Back is taken by the
    // activity-level handler below, which asks to exit.
    BackHandler(enabled = drawerOpen) { scope.launch(block = CloseDrawerEffect(drawerState)) }

    DisposableEffect(Unit) {
        // Registered once. The lambda reads drawerState and the other states when each key
        // arrives, so it never needs re-registering as they change.
        onPlayerKeyHandlerChanged handler@{ event ->
            if (event.action != KeyEvent.ACTION_DOWN || drawerState.isOpen || drawerState.isAnimationRunning ||
                showExitDialog.value
            ) {
                // Declined keys go on through normal dispatch, so the open drawer, its slide and
                // the exit dialog receive keys through Compose.
                return@handler false
            }
            when (event.keyCode) {
                // navigate gets +1 for Up and channel-up, and -1 for Down and channel-down.
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> navigate(1)
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> navigate(-1)
                // Left, centre and Enter all open the channel drawer.
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> openChannelDrawerAction()
                // Right and Menu open the stream menu only when a channel is selected; otherwise
                // the key is left unhandled.
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MENU ->
                    if (selectedChannel.value != null) openRightDrawerAction() else return@handler false
                // Back shows the exit dialog instead of finishing at once.
                KeyEvent.KEYCODE_BACK -> showExitDialog.value = true
                else -> return@handler false
            }
            // Every handled key is consumed here, so Compose never sees it.
            true
        }
        OnDisposeEffect(onPlayerKeyHandlerChanged)
    }

    // Recomputed on every composition. Favorites matches by URL, and a channel without a
    // group-title appears only under all channels or favourites.
    val filteredChannels = when (val category = selectedCategory.value) {
        ALL_CHANNELS -> channels.value
        FAVORITES -> channels.value.filter { it.url in favoriteChannelUrls.value }
        else -> channels.value.filter { it.group == category }
    }

    // The right menu slides in from the right: the drawer is laid out right to left, its contents
    // left to right again.
    val drawerDirection = if (showRightMenu.value) LayoutDirection.Rtl else LayoutDirection.Ltr
    // Rtl puts the drawer sheet at the right edge for the stream menu; the sheet content and the
    // player are switched back to Ltr inside.
    CompositionLocalProvider(LocalLayoutDirection provides drawerDirection) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // The width follows what the sheet shows; the remaining mode, playlists, uses
                    // sourceSheetMaxWidth.
                    val sheetWidth = when {
                        showRightMenu.value -> layout.settingsSheetMaxWidth
                        currentMenuMode.value == LeftMenuMode.CHANNELS -> layout.channelPanelWidth
                        currentMenuMode.value == LeftMenuMode.SETTINGS -> layout.libraryBrowserMaxWidth
                        else -> layout.sourceSheetMaxWidth
                    }
                    Column(
                        Modifier
                            .fillMaxHeight()
                            .width(sheetWidth)
                            .background(MotifDrawerGlass)
                            .onKeyEvent { event ->
                                // Back closes the drawer at once: left to Compose, it would first
                                // take focus out of the focused row.
                                val back = event.key == Key.Back && event.type == KeyEventType.KeyDown
                                // Only key-down Back is consumed here; every other key passes on.
                                if (back) scope.launch(block = CloseDrawerEffect(drawerState))
                                back
                            }
                            .padding(vertical = 20.dp, horizontal = 12.dp)
                    ) {
                        // Needs a selected channel; the player key handler opens this menu only
                        // when there is one.
                        if (showRightMenu.value) {
                            selectedChannel.value?.let { channel ->
                                val isFavorite = channel.url in favoriteChannelUrls.value
                                // Rebuilt on every composition, so the favourite action's title
                                // and icon follow favoriteChannelUrls.
                                val actions = listOf(
                                    RightDrawerAction("Refresh stream", Icons.Default.Refresh) { selectChannel(channel) },
                                    RightDrawerAction(
                                        if (isFavorite) "Remove from favorites" else "Add to favorites",
                                        if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    ) { toggleFavoriteAction(channel) },
                                )
                                // Remembered with no key, so the number of requesters is fixed by
                                // the first composition's two actions.
                                val actionFocusRequesters = remember { List(actions.size) { FocusRequester() } }
                                val listState = rememberLazyListState()
                                // On each opening, focus goes to the first action one frame later,
                                // once its row carries the requester.
                                LaunchedEffect(drawerOpen) {
                                    if (drawerOpen) {
                                        actionFocusRequesters[0].requestFocusNextFrame()
                                    }
                                }
                                val itemContent = RightSettingsDrawerItemContent(
                                    actions, actions, actionFocusRequesters, listState, layout.compactPlayerControls,
                                    markMenuInteraction, { scope.launch(block = CloseMenuDrawerEffect(drawerState)) }, channel,
                                )
                                LazyColumn(state = listState) {
                                    items(
                                        count = actions.size,
                                        key = RightSettingsDrawerItemKey({ index, _ -> index }, actions),
                                        contentType = RightSettingsDrawerItemType(actions),
                                    ) { index -> itemContent(this, index) }
                                }
                            }
                        } else when (currentMenuMode.value) {
                            LeftMenuMode.CHANNELS -> {
                                val listState = rememberLazyListState()
                                val channelsFocusRequester = remember { FocusRequester() }
                                val drawerFocusRequester = remember { FocusRequester() }
                                // Closes started by keys use CloseKeyDrawerEffect; a picked
                                // channel closes through CloseDrawerEffect instead.
                                val onCloseDrawer = { scope.launch(block = CloseKeyDrawerEffect(drawerState)); Unit }
                                val onChannelSelected = { channel: Channel ->
                                    selectChannel(channel)
                                    scope.launch(block = CloseDrawerEffect(drawerState))
                                    Unit
                                }
                                // Focus goes to the playing channel, or to the drawer when the list is empty.
                                LaunchedEffect(drawerOpen) {
                                    if (drawerOpen) {
                                        // Focus first goes to the drawer column, so it leaves the
                                        // player even when the list is empty and focusChannelAt
                                        // returns early.
                                        drawerFocusRequester.requestFocus()
                                        // Targets the playing channel in the filtered list, or row
                                        // 0 when it is not there. With Favorites shown and a
                                        // non-favourite playing, indexOf gives -1 and the first
                                        // favourite is focused.
                                        LeftDrawerUI.focusChannelAt(
                                            filteredChannels, markInteraction, scope, focusedChannelIndex, listState,
                                            channelsFocusRequester, filteredChannels.indexOf(selectedChannel.value).coerceAtLeast(0),
                                        )
                                    }
                                }
                                // Key events travel from the focused row up to the list's handler
                                // and then to this column's, so ChannelListKeyHandler sees each
                                // key before DrawerChannelKeyHandler does.
                                Column(
                                    Modifier
                                        .fillMaxSize()
                                        .focusRequester(drawerFocusRequester)
                                        .onKeyEvent(
                                            DrawerChannelKeyHandler(
                                                markInteraction, filteredChannels, onMenuModeChange, onCloseDrawer, scope,
                                                focusedChannelIndex, listState, channelsFocusRequester,
                                            )
                                        )
                                        .focusable()
                                ) {
                                    Text(
                                        selectedCategory.value, Modifier.padding(start = 14.dp, bottom = 12.dp),
                                        color = MotifFocusNeon, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                                    )
                                    LazyColumn(
                                        state = listState,
                                        modifier = Modifier.onKeyEvent(
                                            ChannelListKeyHandler(
                                                markInteraction, onMenuModeChange, onCloseDrawer, filteredChannels,
                                                onChannelSelected, focusedChannelIndex, scope, listState, channelsFocusRequester,
                                            )
                                        ),
                                    ) {
                                        // Rows have no key, so each one is identified by its
                                        // position in filteredChannels.
                                        itemsIndexed(filteredChannels) { index, channel ->
                                            val isFocused = remember { mutableStateOf(false) }
                                            // Uses data-class equality, so duplicate entries with
                                            // identical fields are all marked as playing.
                                            val isPlaying = channel == selectedChannel.value
                                            Row(
                                                Modifier
                                                    .fillMaxWidth()
                                                    .then(
                                                        if (index == focusedChannelIndex.intValue) {
                                                            // Only one row carries the shared requester. When
                                                            // focusedChannelIndex changes, the requester moves
                                                            // to the new row on the next composition, which is
                                                            // why focusing waits a frame.
                                                            Modifier.focusRequester(channelsFocusRequester)
                                                        } else Modifier
                                                    )
                                                    .onFocusChanged(FocusStateHandler(isFocused))
                                                    .focusable()
                                                    .pointerInput(channel) { detectChannelTaps(markInteraction, onChannelSelected, channel) }
                                                    .background(if (isPlaying) MotifHighlightPlaying else Color.Transparent, RoundedCornerShape(4.dp))
                                                    .drawBehind(FocusIndicatorDrawer(isPlaying, isFocused))
                                                    .padding(start = 14.dp, end = 10.dp, top = 11.dp, bottom = 11.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                // The number is the position in the whole playlist,
                                                // not in the filtered list: a channel that is third
                                                // in the playlist shows 3 under Favorites too.
                                                Text(
                                                    "${channels.value.indexOf(channel) + 1}", Modifier.width(34.dp),
                                                    color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp,
                                                )
                                                Text(
                                                    channel.name, Modifier.weight(1f), maxLines = 1, fontSize = 14.sp,
                                                    color = if (isFocused.value) MotifFocusNeon else Color.White,
                                                )
                                                // Marked by URL, the same test the Favorites
                                                // category uses.
                                                if (channel.url in favoriteChannelUrls.value) {
                                                    Icon(Icons.Default.Favorite, FAVORITES, Modifier.size(14.dp), tint = MotifAccent)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            LeftMenuMode.SETTINGS -> {
                                // Two fixed entries come first, then each non-blank group-title
                                // once, in the order first seen in the playlist.
                                val categories = listOf(
                                    RightMenuOption(ALL_CHANNELS, Icons.AutoMirrored.Filled.List),
                                    RightMenuOption(FAVORITES, Icons.Default.Favorite),
                                ) + channels.value.mapNotNull { it.group?.takeIf(String::isNotBlank) }.distinct()
                                    .map { RightMenuOption(it, Icons.Default.PlayArrow) }
                                val settingsFocusRequester = remember { FocusRequester() }
                                LaunchedEffect(drawerOpen) {
                                    if (drawerOpen) {
                                        // Waits a frame, so the newly shown category list is
                                        // composed before focus is requested.
                                        settingsFocusRequester.requestFocusNextFrame()
                                    }
                                }
                                val drawerItem = LeftDrawerItem(
                                    categories, selectedCategory.value, settingsFocusRequester, markInteraction, onMenuModeChange,
                                ) { category ->
                                    selectedCategory.value = category ?: ALL_CHANNELS
                                    currentMenuMode.value = LeftMenuMode.CHANNELS
                                }
                                LazyColumn {
                                    items(
                                        count = categories.size,
                                        key = IndexedItemKey({ index, _ -> index }, categories),
                                        contentType = IndexedItemContent(categories),
                                    ) { index -> with(drawerItem) { invoke(index) } }
                                }
                            }
                            // A new playlist gets the largest numeric id plus one, ignoring
                            // "default": ids default, 1 and 3 give 4, and with no numeric id the
                            // first is 1.
                            LeftMenuMode.PLAYLISTS -> PlaylistsMenuMode(
                                playlists = playlists.value,
                                activeUrl = activePlaylistUrl.value,
                                onAddPlaylist = { url, name ->
                                    val nextId = (playlists.value.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 0) + 1
                                    playlists.value += Playlist(nextId.toString(), name, url)
                                    savePlaylists(sharedPrefs, playlists.value)
                                },
                                onDeletePlaylist = { playlist ->
                                    playlists.value -= playlist
                                    savePlaylists(sharedPrefs, playlists.value)
                                    if (playlist.url == activePlaylistUrl.value) {
                                        // Deleting the active playlist switches to the default
                                        // one, which reloads the channels through the effect keyed
                                        // on the URL.
                                        activePlaylistUrl.value = defaultPlaylistUrl
                                        sharedPrefs.edit().putString(KEY_ACTIVE_PLAYLIST_URL, defaultPlaylistUrl).apply()
                                    }
                                },
                                onSelectPlaylist = { playlist ->
                                    activePlaylistUrl.value = playlist.url
                                    sharedPrefs.edit().putString(KEY_ACTIVE_PLAYLIST_URL, playlist.url).apply()
                                    currentMenuMode.value = LeftMenuMode.CHANNELS
                                },
                                onUserInteraction = markInteraction,
                                onMoveToSettings = { currentMenuMode.value = LeftMenuMode.SETTINGS },
                            )
                        }
                    }
                }
            },
        ) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                    // factory runs once. update runs again whenever the selectedChannel it reads
                    // changes, sets the new URI and starts playback.
                    AndroidView(
                        factory = { viewContext ->
                            VideoView(viewContext).apply {
                                // Returning true marks the error as handled; the message names
                                // whichever channel is selected when the error arrives.
                                setOnErrorListener { _, _, _ ->
                                    streamFailureMessage.value = "Can't play ${selectedChannel.value?.name ?: "this stream"}"
                                    true
                                }
                            }
                        },
                        update = { videoView ->
                            val channel = selectedChannel.value
                            if (channel == null) {
                                // With nothing selected the stream stops, for example after an
                                // empty playlist loads.
                                videoView.stopPlayback()
                            } else {
                                videoView.setVideoURI(Uri.parse(channel.url))
                                videoView.start()
                            }
                        },
                    )
                    val channel = selectedChannel.value
                    if (showChannelOverlay.value && channel != null) {
                        Column(
                            Modifier
                                .align(Alignment.TopStart)
                                .padding(24.dp)
                                .background(MotifSurface.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                                .padding(horizontal = 18.dp, vertical = 12.dp)
                        ) {
                            // Shows the same full-playlist position as the drawer rows.
                            Text("${channels.value.indexOf(channel) + 1}", color = MotifFocusNeon, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(2.dp))
                            Text(channel.name, color = Color.White, fontSize = 18.sp)
                        }
                    }
                    // Copied to a local val so the delegated property can be smart-cast to
                    // non-null.
                    val logo = logoBitmap
                    // The logo appears only while the overlay is shown and only once its bitmap
                    // has loaded, so it may come later than the number or not at all.
                    if (showLogoOverlay.value && channel != null && logo != null) {
                        Image(logo, "${channel.name} logo", Modifier.align(Alignment.TopEnd).padding(24.dp).size(96.dp))
                    }
                    // Stays on screen until something clears it; navigateToChannel does so on each
                    // zap.
                    streamFailureMessage.value?.let { message ->
                        Text(
                            message,
                            Modifier.background(MotifSurface.copy(alpha = 0.9f), RoundedCornerShape(8.dp)).padding(16.dp),
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }

    // Opened by Back on the player. Cancel takes focus when the dialog appears, so pressing OK at
    // once dismisses the dialog instead of exiting.
    if (showExitDialog.value) {
        AlertDialog(
            onDismissRequest = { showExitDialog.value = false },
            confirmButton = {
                TextButton(onClick = { showExitDialog.value = false; onExitApp() }) { Text("Exit") }
            },
            dismissButton = {
                val cancelFocusRequester = remember { FocusRequester() }
                TextButton(onClick = { showExitDialog.value = false }, Modifier.focusRequester(cancelFocusRequester)) { Text("Cancel") }
                LaunchedEffect(Unit) { cancelFocusRequester.requestFocus() }
            },
            modifier = Modifier.onPreviewKeyEvent(ExitConfirmationBackKeyHandler),
            title = { Text("Exit StreamNav?") },
            containerColor = MotifSurface,
            titleContentColor = Color.White,
            textContentColor = Color.White,
        )
    }
}

private fun readPlaylists(sharedPrefs: SharedPreferences): List<Playlist> {
    // A missing key reads as "[]", so a first start has no saved playlists.
    val saved = JSONArray(sharedPrefs.getString(KEY_PLAYLISTS, null) ?: "[]")
    // Each stored object needs id, name and url strings.
    return List(saved.length()) { index ->
        saved.getJSONObject(index).run { Playlist(getString("id"), getString("name"), getString("url")) }
    }
}

/** Keeps the added playlists; the default one is made anew from its URL at every start. */
private fun savePlaylists(sharedPrefs: SharedPreferences, playlists: List<Playlist>) {
    // Rebuilds the whole JSON array on every change and overwrites the stored string.
    val saved = JSONArray()
    playlists.filter { it.id != DEFAULT_PLAYLIST_ID }
        .forEach { saved.put(JSONObject().put("id", it.id).put("name", it.name).put("url", it.url)) }
    sharedPrefs.edit().putString(KEY_PLAYLISTS, saved.toString()).apply()
}
