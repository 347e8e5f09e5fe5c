/*
 * Suspendable block that calls restartSessionMonitoring, replacing any running inactivity monitor.
 */
package com.garmenix.project.ui.screens.authentication

private class RestartSessionMonitoringAction(
  private val model: AuthenticationScreenModel,
) : suspend () -> Unit {
  override suspend fun invoke() {
    model.restartSessionMonitoring()
  }
}
