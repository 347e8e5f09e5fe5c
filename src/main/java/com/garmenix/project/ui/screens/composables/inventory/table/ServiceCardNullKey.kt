/*
 * Function object that ignores its argument and returns null for every item.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

private object ServiceCardNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
