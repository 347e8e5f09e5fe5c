/*
 * Maps every key to the same shared ScreenModelStore object, ignoring the key itself.
 */
package com.garmenix.project.ui.screens.stocktracker

import cafe.adriel.voyager.core.model.ScreenModelStore

private object KoinScreenModelStore1 : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
