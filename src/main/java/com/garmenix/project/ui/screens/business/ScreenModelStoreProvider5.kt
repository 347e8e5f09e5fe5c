/*
 * Returns the one Voyager ScreenModelStore object for every key passed in.
 */
package com.garmenix.project.ui.screens.business

import cafe.adriel.voyager.core.model.ScreenModelStore

object ScreenModelStoreProvider5 : Function1<String, ScreenModelStore> { override fun invoke(it: String) = ScreenModelStore }
