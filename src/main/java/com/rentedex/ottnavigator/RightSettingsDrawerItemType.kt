package com.rentedex.ottnavigator

/**
 * An out-of-range index throws before null is returned, so bad indices fail here.
 */
class RightSettingsDrawerItemType(
    private val items: List<RightDrawerAction>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items share no content type; the lookup only validates the index.
        items[index]
        return null
    }
}
