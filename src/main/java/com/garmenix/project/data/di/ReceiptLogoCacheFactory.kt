/*
 * Resolves the ReceiptBrandingRepository from the Koin scope and hands it to a new
 * ReceiptLogoCache.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Builds the [ReceiptLogoCache] registered as a `single`. */
class ReceiptLogoCacheFactory : Function2<Scope, ParametersHolder, ReceiptLogoCache> {
    /**
     * Every call creates a new ReceiptLogoCache, and only the repository is obtained through the
     * scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ReceiptLogoCache =
        ReceiptLogoCache(scope.get<ReceiptBrandingRepository>())
}
