/*
 * Creates an InventoryAdjustmentPinLockoutTrackerImpl for Koin, backed by the PreferenceRepository
 * resolved from the calling scope. Parameters supplied at resolution time are not used.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTrackerImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class InventoryAdjustmentPinLockoutTrackerFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        val preferenceRepository = scope.get<PreferenceRepository>()
        return InventoryAdjustmentPinLockoutTrackerImpl(preferenceRepository)
    }
}
