/*
 * Turns an (index, item) key function into an index-only one by fetching items[index].
 */
package com.garmenix.project.ui.screens.composables.inventory.table

class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
