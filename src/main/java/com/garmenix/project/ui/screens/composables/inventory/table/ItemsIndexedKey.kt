/*
 * Turns an (index, item) key function into an index-only one by looking the item up.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(
        index,
        items[index]
    )
}
