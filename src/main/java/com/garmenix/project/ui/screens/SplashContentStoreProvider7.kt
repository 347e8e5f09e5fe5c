/*
 * Returns the same ScreenModelStore object whatever key is passed in.
 */
package com.garmenix.project.ui.screens

import cafe.adriel.voyager.core.model.ScreenModelStore

private object SplashContentStoreProvider7 : ((String) -> ScreenModelStore) {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
