/*
 * Three left-menu modes; drawer rows switch to PLAYLISTS or CHANNELS.
 */
package com.rentedex.ottnavigator

enum class LeftMenuMode { PLAYLISTS, SETTINGS, CHANNELS }
