/*
 * Returns the ScreenModelStore singleton for any key; the string argument is ignored.
 */
package com.garmenix.project.ui.screens.customers

import cafe.adriel.voyager.core.model.ScreenModelStore

object KoinStoreProvider7 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
