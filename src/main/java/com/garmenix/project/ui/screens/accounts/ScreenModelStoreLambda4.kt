/*
 * Maps any string key to the single Voyager ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.accounts

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object ScreenModelStoreLambda4 : (String) -> ScreenModelStore {

	override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
