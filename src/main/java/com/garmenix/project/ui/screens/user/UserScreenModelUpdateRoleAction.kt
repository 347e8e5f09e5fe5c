package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.RoleDomain

/**
 * Encapsula la acción de actualizar el rol en el contexto de [UserScreenModel].
 *
 * @property screenModel ViewModel responsable de orquestar la actualización.
 * @property normalizedRole Rol ya normalizado que será asignado.
 */
internal class UserScreenModelUpdateRoleAction(
    private val screenModel: UserScreenModel,
    private val normalizedRole: RoleDomain,
) {
    /**
     * Ejecuta la actualización del rol sobre el ViewModel configurado.
     */
    suspend operator fun invoke() {
        // No normalization happens here; the role is passed exactly as received, so callers must
        // normalize it before constructing this action.
        screenModel.updateRole(normalizedRole)
    }
}
