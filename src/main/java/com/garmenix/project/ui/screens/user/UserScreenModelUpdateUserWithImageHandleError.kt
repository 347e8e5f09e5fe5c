package com.garmenix.project.ui.screens.user

/**
 * Handle de error para [UserScreenModelUpdateUserWithImageAction] encapsulando la utilidad del ViewModel.
 *
 * @property screenModel ViewModel que provee la lógica de manejo de errores.
 */
private class UserScreenModelUpdateUserWithImageHandleError(
    private val screenModel: UserScreenModel,
) {
    /**
     * Delegar el manejo del mensaje de error al ViewModel.
     */
    operator fun invoke(message: String) {
        // Not a suspend function, so it can be called outside a coroutine; the message is
        // forwarded unchanged.
        screenModel.handleError(message)
    }
}
