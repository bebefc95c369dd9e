package com.rentedex.ottnavigator

import androidx.compose.ui.graphics.Color

/** Primary window background (#020508). */
val MotifBackground = Color(0xFF020508)

/** Surface color (#071323). */
val MotifSurface = Color(0xFF071323)

/** Accent color (#8B5CF6). */
val MotifAccent = Color(0xFF8B5CF6)
/**
 * Fully opaque #22D3EE.
 */
val MotifFocusNeon = Color(0xFF22D3EE)
/**
 * MotifAccent's RGB at alpha 0x33 (51/255, about 20%).
 */
val MotifAccentMuted = Color(0x338B5CF6)
/**
 * Same 0x33 alpha as MotifAccentMuted, over #10B981.
 */
val MotifHighlightPlaying = Color(0x3310B981)

/** Input / form field surface (#061020). */
val MotifInputSurface = Color(0xFF061020)

/** Translucent drawer background (#030A18, alpha 0xD6). */
val MotifDrawerGlass = Color(0xD6030A18)
