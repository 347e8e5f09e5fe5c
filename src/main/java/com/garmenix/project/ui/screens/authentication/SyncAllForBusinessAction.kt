/*
 * Coroutine block that syncThenLogout passes to withTimeoutOrNull; it runs a full sync for one
 * business through the model's syncEngine and ignores its scope.
 */
package com.garmenix.project.ui.screens.authentication

import kotlinx.coroutines.CoroutineScope

internal class SyncAllForBusinessAction(
  private val model: AuthenticationScreenModel,
  private val businessId: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    model.syncEngine.syncAll(businessId)
  }
}
