/*
 * Suspendable block that starts the model's reset to default auth settings.
 */
package com.garmenix.project.ui.screens.authentication

private class ResetAuthSettingsToDefaultsAction2(
  private val model: AuthenticationScreenModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    model.resetAuthSettingsToDefaults()
  }
}
