/*
 * Maps every list index to a null content type.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

class ItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Still throws for an out-of-range index, though the element is discarded.
        items[index]
        return null
    }
}
