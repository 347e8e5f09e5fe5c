/*
 * Koin definition that constructs a ReceiptBrandingRepositoryImpl from the
 * ReceiptBrandingNetworkDataSource resolved in the requesting scope and passed positionally;
 * injection parameters are ignored.
 */
package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.ReceiptBrandingRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSource
import org.koin.core.parameter.ParametersHolder

internal val receiptBrandingRepositoryFactory = { scope: org.koin.core.scope.Scope, _: ParametersHolder ->
    ReceiptBrandingRepositoryImpl(
        scope.get<ReceiptBrandingNetworkDataSource>()
    )
}
