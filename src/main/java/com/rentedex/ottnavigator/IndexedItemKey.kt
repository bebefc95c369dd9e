/*
 * Maps an index to a lazy-list key through key(index, items[index]). An out-of-range index throws.
 */
package com.rentedex.ottnavigator

class IndexedItemKey(
    private val key: (Int, RightMenuOption) -> Any,
    private val items: List<RightMenuOption>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
