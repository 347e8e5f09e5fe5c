package com.garmenix.project.ui.screens.inventory

import cafe.adriel.voyager.core.model.ScreenModelStore

object EditProductScreenContentKoinScreenModelLambda3 : (String) -> ScreenModelStore {
    /**
     * The String argument is unused; every call returns the ScreenModelStore object.
     */
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
