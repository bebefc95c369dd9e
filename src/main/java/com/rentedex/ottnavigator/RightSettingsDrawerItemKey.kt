/*
 * Turns an (index, action) key function into an index-only key for lazy list items.
 */
package com.rentedex.ottnavigator

class RightSettingsDrawerItemKey(
    private val key: (Int, RightDrawerAction) -> Any,
    private val items: List<RightDrawerAction>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
