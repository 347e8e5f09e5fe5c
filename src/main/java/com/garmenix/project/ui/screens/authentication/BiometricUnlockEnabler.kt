package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Flips the device biometric preference to enabled and persists it through the
 * shared auth-settings gateway.
 */
class BiometricUnlockEnabler(
	private val authSettingsGateway: AuthSettingsGateway,
	private val preferenceRepository: PreferenceRepository,
) {
	/**
	 * Emits the current device preference on a collection and on every
	 * subsequent toggle save. Re-subscribes on active-business changes; a
	 * blank business id yields `false`.
	 */
	fun observeEnabled(): Flow<Boolean> = flow { emitAll(preferenceRepository.readBusinessId().map { it.orEmpty() }) }
		.transformLatest { businessId ->
			if (businessId.isBlank()) {
				emit(false)
			} else {
				// transformLatest cancels this observation when the business id changes, so
				// settings of the previous business stop arriving.
				emitAll(authSettingsGateway.observe(businessId).map { it?.biometricEnabled == true })
			}
		}
		.distinctUntilChanged()

	suspend fun enable(): DataResult<Boolean> {
		val businessId = preferenceRepository.readBusinessId().first().orEmpty()
		// Only a Loaded outcome is saved; copy keeps every other setting and changes just the
		// biometric flag.
		return when (val outcome = authSettingsGateway.loadOrCreate(businessId)) {
			is AuthSettingsLoadOutcome.Failed -> DataResult.Error(outcome.message)
			// SilentRetry is reported as an error too, so no write happens.
			AuthSettingsLoadOutcome.SilentRetry -> DataResult.Error("Could not read security settings")
			is AuthSettingsLoadOutcome.Loaded ->
				authSettingsGateway.save(businessId, outcome.settings.copy(biometricEnabled = true))
		}
	}
}
