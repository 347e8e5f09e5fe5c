package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.navigator.Navigator

/**
 * The [Navigator] of the currently active tab, held in observable Compose state.
 */
object ActiveTabNavigatorHolder {
    /**
     * Null until a navigator is assigned; composables reading it recompose whenever it changes.
     */
    var current: Navigator? by mutableStateOf(null)
}
