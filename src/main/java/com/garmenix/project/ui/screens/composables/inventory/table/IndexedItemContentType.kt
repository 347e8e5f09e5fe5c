package com.garmenix.project.ui.screens.composables.inventory.table

class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items still throws here, though the item goes unused.
        items[index]
        // All items share the default content type
        return null
    }
}
