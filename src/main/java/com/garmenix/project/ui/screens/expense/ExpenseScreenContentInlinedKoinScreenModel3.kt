/*
 * Maps any string argument to the ScreenModelStore singleton object, ignoring the string itself.
 */
package com.garmenix.project.ui.screens.expense

import cafe.adriel.voyager.core.model.ScreenModelStore

object ExpenseScreenContentInlinedKoinScreenModel3 : (String) -> ScreenModelStore {
    override fun invoke(it: String): ScreenModelStore = ScreenModelStore
}
