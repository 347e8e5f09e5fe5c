/*
 * Exposes the state's request function as a plain callback that takes the protected action.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.screens.composables.common.PinProtectedActionState

internal fun PinProtectedActionState.pinProtectedRequest(): (() -> Unit) -> Unit = this::request
