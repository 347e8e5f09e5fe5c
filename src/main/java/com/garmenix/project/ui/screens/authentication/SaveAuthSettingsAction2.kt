/*
 * Suspendable block that starts saving the model's current auth settings.
 */
package com.garmenix.project.ui.screens.authentication

private class SaveAuthSettingsAction2(
  private val model: AuthenticationScreenModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    model.saveAuthSettings()
  }
}
