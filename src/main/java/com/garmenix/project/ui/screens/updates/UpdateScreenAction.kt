/*
 * Defines the two user actions the update screen's model reacts to.
 */
package com.garmenix.project.ui.screens.updates

import com.garmenix.project.ui.utils.UiAction

sealed interface UpdateScreenAction : UiAction {
    data object CheckForUpdates : UpdateScreenAction
    data object ToggleAutoUpdate : UpdateScreenAction
}
