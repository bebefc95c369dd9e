/*
 * Adapts an index-and-item key function to an index-only one by looking up the item.
 */
package com.rentedex.ottnavigator

private class ItemsIndexedKeyLambda(
    val key: (index: Int, item: Playlist) -> Any,
    val items: List<Playlist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
