/*
 * Builds a ClockGuard for Koin from two clock sources resolved in the calling scope: TrustedClock
 * and TrustedTimeClock.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.time.ClockGuard
import com.garmenix.project.domain.time.TrustedClock
import com.trustedtime.TrustedTimeClock
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definiție Koin pentru [ClockGuard].
 */
class ClockGuardDefinition : Function2<Scope, ParametersHolder, ClockGuard> {
    /**
     * ClockGuard gets TrustedClock first and TrustedTimeClock second. The caller's parameters are
     * never used.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ClockGuard {
        val trustedClock = scope.get<TrustedClock>()
        val trustedTimeClock = scope.get<TrustedTimeClock>()
        return ClockGuard(trustedClock, trustedTimeClock)
    }
}
