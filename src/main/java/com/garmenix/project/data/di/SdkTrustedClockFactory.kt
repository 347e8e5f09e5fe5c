/*
 * Builds an SdkTrustedClock for Koin from a TrustedTimeClock and a SupabaseTrustedClock, both
 * taken from the scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.time.SdkTrustedClock
import com.garmenix.project.data.time.SupabaseTrustedClock
import com.trustedtime.TrustedTimeClock
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SdkTrustedClockFactory : Function2<Scope, ParametersHolder, SdkTrustedClock> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): SdkTrustedClock {
    val trustedTimeClock: TrustedTimeClock = scope.get()
    // Both clocks must be resolvable here. The factory only wires them and passes them to
    // SdkTrustedClock in this order.
    val supabaseTrustedClock: SupabaseTrustedClock = scope.get()

    return SdkTrustedClock(
      trustedTimeClock,
      supabaseTrustedClock
    )
  }
}
