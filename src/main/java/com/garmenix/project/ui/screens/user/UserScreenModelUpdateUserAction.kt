package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Encapsula la actualizaciÃ³n de un usuario en el contexto de [UserScreenModel].
 *
 * @property screenModel ViewModel responsable de orquestar la actualizaciÃ³n.
 * @property user Usuario a actualizar.
 */
internal class UserScreenModelUpdateUserAction(
    private val screenModel: UserScreenModel,
    private val user: UserDomain,
) {
    /**
     * Ejecuta la actualizaciÃ³n sobre el ViewModel configurado.
     */
    suspend operator fun invoke() {
        // The user is forwarded unchanged, and each call starts a separate update, so invoking
        // twice updates twice.
        screenModel.updateUser(user)
    }
}
