package com.garmenix.project.ui.screens.admin

import cafe.adriel.voyager.core.model.ScreenModelStore

/** Resolves the shared screen model store for any key. */
object AdminDashboardStoreFactory3 : Function1<String, ScreenModelStore> {
    /**
     * The key is ignored, so every key yields the same ScreenModelStore object.
     */
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
