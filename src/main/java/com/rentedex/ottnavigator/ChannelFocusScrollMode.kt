/*
 * Declares two constants for choosing how channel focus scrolling behaves.
 */
package com.rentedex.ottnavigator

enum class ChannelFocusScrollMode {
    JumpToItem,
    KeepFocusMoving
}
