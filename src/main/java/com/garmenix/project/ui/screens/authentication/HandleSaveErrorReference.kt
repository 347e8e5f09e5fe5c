/*
 * Callback that forwards an error message to the model's handleError.
 */
package com.garmenix.project.ui.screens.authentication

private class HandleSaveErrorReference(
  private val model: AuthenticationScreenModel,
) : (String) -> Unit {
  override fun invoke(message: String) {
    model.handleError(message)
  }
}
