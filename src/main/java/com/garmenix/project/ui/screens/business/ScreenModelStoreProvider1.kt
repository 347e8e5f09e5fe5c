/*
 * Maps any string key to the single shared Voyager ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.core.model.ScreenModelStore

object ScreenModelStoreProvider1 : Function1<String, ScreenModelStore> { override fun invoke(it: String) = ScreenModelStore }
