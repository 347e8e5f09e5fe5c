/*
 * Ignores the string key and always returns the single ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.inventory.restock

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ContentKoinStoreLookup2 : (String) -> ScreenModelStore {
    override fun invoke(p1: String) = ScreenModelStore
}
