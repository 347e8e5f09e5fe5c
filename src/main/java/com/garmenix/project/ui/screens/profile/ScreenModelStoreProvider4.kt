/*
 * Ignores its string argument and always returns the single ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.profile

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ScreenModelStoreProvider4 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
