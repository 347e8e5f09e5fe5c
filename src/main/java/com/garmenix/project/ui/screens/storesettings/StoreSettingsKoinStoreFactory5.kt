package com.garmenix.project.ui.screens.storesettings

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * Store lookup for `koinScreenModel`; always the shared [ScreenModelStore].
 */
private object StoreSettingsKoinStoreFactory5 : (String) -> ScreenModelStore {
    /**
     * The key argument is ignored; every key maps to the same store.
     */
    override fun invoke(it: String) = ScreenModelStore
}
