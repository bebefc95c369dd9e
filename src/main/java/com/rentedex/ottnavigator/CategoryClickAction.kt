/*
 * A click callback that reports user interaction first and then passes the option's title on as
 * the selected category.
 */
package com.rentedex.ottnavigator

private class CategoryClickAction(
    private val onUserInteraction: () -> Unit,
    private val onCategorySelected: (String) -> Unit,
    private val item: RightMenuOption,
) : Function0<Unit> {
    override fun invoke() {
        onUserInteraction()
        onCategorySelected(item.title)
    }
}
