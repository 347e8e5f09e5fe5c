/*
 * Returns the same ScreenModelStore object for every tag, whatever the tag's value.
 */
package com.garmenix.project.ui.screens.profile

import cafe.adriel.voyager.core.model.ScreenModelStore

private object KoinScreenModelStoreProvider : (String) -> ScreenModelStore {
    override fun invoke(tag: String): ScreenModelStore = ScreenModelStore
}
