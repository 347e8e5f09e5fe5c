/*
 * A function object that ignores its String argument and always returns the ScreenModelStore
 * object.
 */
package com.garmenix.project.ui.screens.inventory

import cafe.adriel.voyager.core.model.ScreenModelStore

object EditProductScreenContentKoinScreenModelLambda1 : (String) -> ScreenModelStore {

    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
