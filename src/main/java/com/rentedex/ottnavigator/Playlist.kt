package com.rentedex.ottnavigator

/**
 * A playlist the user can pick: id "default" marks the one made from the default playlist URL.
 */
data class Playlist(val id: String, val name: String, val url: String)
