/*
 * Gives Koin a factory that builds a ReceiptBrandingSyncCoordinator, resolving its local and
 * remote branding repositories and its logo cache from the passed scope.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.data.sync.ReceiptBrandingSyncCoordinator
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReceiptBrandingSyncCoordinatorFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Arguments are positional, so their order must match the constructor; a missing
        // definition makes Koin's get throw.
        return ReceiptBrandingSyncCoordinator(
            scope.get<ReceiptBrandingLocalRepository>(),
            scope.get<ReceiptBrandingRepository>(),
            scope.get<ReceiptLogoCache>(),
        )
    }
}
