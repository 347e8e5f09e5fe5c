/*
 * Coroutine block, launched as a heartbeat child, that runs the model's
 * deviceSessionReporter.watch for a fixed user id.
 */
package com.garmenix.project.ui.screens.authentication

import kotlinx.coroutines.CoroutineScope

internal class DeviceHeartbeatWatcher(
  private val model: AuthenticationScreenModel,
  private val userId: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    model.deviceSessionReporter.watch(userId)
  }
}
