package com.rentedex.ottnavigator

class IndexedItemContent(
    private val items: List<RightMenuOption>,
) : Function1<Int, Any?> {
    // Default content type: every item shares the null type.
    override fun invoke(index: Int): Any? {
        // The lookup throws for an index outside items.
        items[index]
        return null
    }
}
