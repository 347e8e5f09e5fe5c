/*
 * Sealed UiEvent marker for Accounts screen events; declares no members.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.ui.utils.UiEvent

sealed interface AccountsEvent : UiEvent {
}
