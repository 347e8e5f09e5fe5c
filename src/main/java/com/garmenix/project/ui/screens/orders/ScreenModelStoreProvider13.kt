package com.garmenix.project.ui.screens.orders

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * Screen-model storage provider used by [cafe.adriel.voyager.koin.koinScreenModel].
 * Always returns the default [ScreenModelStore].
 */
object ScreenModelStoreProvider13 : (String) -> ScreenModelStore {
    /**
     * The key is ignored, so every caller gets the same global store.
     */
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
