package com.garmenix.project.ui.screens.user

import com.garmenix.project.ui.utils.UiEvent

/**
 * Being sealed, its implementations must be in this module and package.
 */
sealed interface UserEvent : UiEvent
