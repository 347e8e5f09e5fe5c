/*
 * Store lookup that ignores the key and always returns the single ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.movements

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object MovementsScreenContentKoinScreenModel1 : (String) -> ScreenModelStore {
    override fun invoke(storeKey: String) = ScreenModelStore
}
