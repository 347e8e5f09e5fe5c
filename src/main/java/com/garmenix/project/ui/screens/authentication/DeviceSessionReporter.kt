package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import kotlinx.coroutines.flow.SharedFlow

/**
 * UI-layer seam for reporting and watching the device session.
 */
interface DeviceSessionReporter {
	/** Emits Unit each time the session is signed out. */
	val signedOut: SharedFlow<Unit>

	/**
	 * Default arguments declared here apply to every implementation; overriding functions cannot
	 * redeclare them.
	 */
	suspend fun report(force: Boolean = false): DeviceSessionStatus
	suspend fun watch(userId: String)
	suspend fun markSignedOut()
	fun reset()
}
