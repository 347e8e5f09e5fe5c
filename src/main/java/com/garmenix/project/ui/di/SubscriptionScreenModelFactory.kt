/*
 * Builds a SubscriptionScreenModel for Koin, resolving its subscription, referral and preference
 * repositories from the scope passed in when the definition is resolved.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.ui.screens.profile.SubscriptionScreenModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for SubscriptionScreenModel.
 */
class SubscriptionScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The Any return type fits the Function2 signature, so callers must cast the result back to
     * the screen model.
     */
    override fun invoke(factory: Scope, params: ParametersHolder): Any {
        return SubscriptionScreenModel(
            subscriptionRepository = factory.get(),
            referralRepository = factory.get(),
            preferenceRepository = factory.get(),
        )
    }
}
