package com.garmenix.project.ui.screens.dashboard

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * Maps any string key to the ScreenModelStore object itself, ignoring the key.
 */
private object ContentScreenKey7 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
