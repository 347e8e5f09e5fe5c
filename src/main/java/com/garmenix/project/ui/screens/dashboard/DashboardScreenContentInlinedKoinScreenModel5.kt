/*
 * Maps any string key to the ScreenModelStore object itself, ignoring the key.
 */
package com.garmenix.project.ui.screens.dashboard

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ContentScreenKey5 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
