/*
 * Builds a ReferralScreenModel for Koin by resolving its preference, business-local and referral
 * repositories plus a network monitor from the given scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.profile.referral.ReferralScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for ReferralScreenModel.
 */
class ReferralScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        // Each get takes its type from the named parameter it fills, so reordering these lines
        // changes only the order of the lookups.
        return ReferralScreenModel(
            preferenceRepository = factory.get(),
            businessLocalRepository = factory.get(),
            referralRepository = factory.get(),
            networkMonitor = factory.get(),
        )
    }
}
