/*
 * Ignores its string argument and always returns the shared ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.core.model.ScreenModelStore

object ScreenModelStoreProvider3 : Function1<String, ScreenModelStore> { override fun invoke(it: String) = ScreenModelStore }
