package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

/**
 * Encapsula la acción de actualizar un usuario con imagen en el contexto de [UserScreenModel].
 *
 * @property screenModel ViewModel responsable de orquestar la actualización.
 * @property user Usuario a actualizar.
 * @property imageBytes Datos binarios de la nueva imagen.
 */
internal class UserScreenModelUpdateUserWithImageAction(
    private val screenModel: UserScreenModel,
    private val user: UserDomain,
    private val imageBytes: ByteArray,
) {
    /**
     * Ejecuta la actualización con imagen utilizando el ViewModel configurado.
     */
    suspend operator fun invoke() {
        // The caller's array is kept without being copied here, so any change made to it before
        // this call is what gets passed.
        screenModel.updateUserWithImage(user, imageBytes)
    }
}
