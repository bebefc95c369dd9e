/*
 * Maps every list index to a null content type, so all rows share one type.
 */
package com.rentedex.ottnavigator

private class ItemsIndexedContentTypeLambda(
    val items: List<Playlist>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
