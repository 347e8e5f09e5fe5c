/*
 * Returns the shared ScreenModelStore object for any key, so the key never changes the result.
 */
package com.garmenix.project.ui.screens.stocktracker

import cafe.adriel.voyager.core.model.ScreenModelStore

private object KoinScreenModelStore3 : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
