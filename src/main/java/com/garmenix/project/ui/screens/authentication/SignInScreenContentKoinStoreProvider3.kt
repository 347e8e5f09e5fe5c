/*
 * Ignores its string argument and always returns the single Voyager ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.authentication

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object SignInScreenContentKoinStoreProvider3 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore {
        return ScreenModelStore
    }
}
