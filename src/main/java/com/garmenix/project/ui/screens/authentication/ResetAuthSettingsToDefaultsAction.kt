/*
 * Suspendable block that starts a reset of the model's auth settings to defaults.
 */
package com.garmenix.project.ui.screens.authentication

private class ResetAuthSettingsToDefaultsAction(
  private val model: AuthenticationScreenModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    model.resetAuthSettingsToDefaults()
  }
}
