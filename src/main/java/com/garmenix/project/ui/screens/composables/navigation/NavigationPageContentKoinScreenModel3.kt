/*
 * Ignores its string key and always yields the ScreenModelStore object.
 */
package com.garmenix.project.ui.screens.composables.navigation

import cafe.adriel.voyager.core.model.ScreenModelStore

private val NavigationPageContentKoinScreenModel3: (String) -> ScreenModelStore =
    {
        ScreenModelStore
    }
