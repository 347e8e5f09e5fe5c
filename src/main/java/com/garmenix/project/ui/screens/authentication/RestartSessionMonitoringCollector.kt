/*
 * Flow collector that starts the model's sign-out flow, with its pending-changes check, on every
 * emitted value.
 */
package com.garmenix.project.ui.screens.authentication

import kotlinx.coroutines.flow.FlowCollector

private class RestartSessionMonitoringCollector(
  private val model: AuthenticationScreenModel,
) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    model.signOut()
  }
}
