/*
 * Declares three suspend reporting calls, each taking the signed-in user's id.
 */
package com.garmenix.project.ui.screens.authentication

interface SignedInReporter {
  suspend fun syncPendingNudges(userId: String)

  suspend fun reportAppOpened(userId: String)

  suspend fun registerFcmToken(userId: String)
}
