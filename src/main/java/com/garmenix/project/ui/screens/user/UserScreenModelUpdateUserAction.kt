package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Encapsula la actualización de un usuario en el contexto de [UserScreenModel].
 *
 * @property screenModel ViewModel responsable de orquestar la actualización.
 * @property user Usuario a actualizar.
 */
internal class UserScreenModelUpdateUserAction(
    private val screenModel: UserScreenModel,
    private val user: UserDomain,
) {
    /**
     * Ejecuta la actualización sobre el ViewModel configurado.
     */
    suspend operator fun invoke() {
        // The user is forwarded unchanged, and each call starts a separate update, so invoking
        // twice updates twice.
        screenModel.updateUser(user)
    }
}
