package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Representa la acción de cambiar al usuario objetivo en el contexto de [UserScreenModel].
 *
 * @property screenModel ViewModel responsable de orquestar la operación.
 * @property targetUser Usuario con el que se desea operar.
 */
internal class UserScreenModelSwitchUserAction(
    private val screenModel: UserScreenModel,
    private val targetUser: UserDomain,
) {
    /**
     * Cambia de usuario usando el ViewModel configurado.
     */
    suspend operator fun invoke() {
        // The target user is fixed at construction, so every call switches to that same user and
        // suspends until the view model finishes.
        screenModel.switchUser(targetUser)
    }
}
