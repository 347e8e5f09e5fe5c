package com.garmenix.project.ui.utils

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.access.AccessDeniedScreen

/**
 * Gates [Navigator.push] by checking whether [role] may perform [requiredAction].
 * Pushes the target screen if access is granted.
 * Pushes an AccessDeniedScreen for the target screen's key otherwise.
 */
fun Navigator.securePush(
    screen: Screen,
    role: RoleDomain,
    requiredAction: AccessAction,
    accessManager: AccessManagerUseCase,
) {
    // Checked once at push time; a later role change does not pop the pushed screen.
    val hasAccess = accessManager.canPerformAction(role, requiredAction)
    if (hasAccess) {
        this.push(screen)
    } else {
        // Denial still pushes a screen that carries only the target's key, so back returns to the
        // caller.
        this.push(AccessDeniedScreen(screen.key))
    }
}
