package com.rentedex.ottnavigator

/**
 * One channel of an M3U playlist: the name after the #EXTINF comma, its stream URL, and the
 * group-title and tvg-logo attributes as the playlist gives them (null when absent).
 */
data class Channel(val name: String, val url: String, val group: String?, val logo: String?)
