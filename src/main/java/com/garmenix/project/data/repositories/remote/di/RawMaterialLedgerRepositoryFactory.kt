package com.garmenix.project.data.repositories.remote.di

import com.garmenix.project.data.repositories.remote.RawMaterialLedgerRepositoryImpl
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialLedgerNetworkDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Raw Material Ledger Repository Factory: Creates the Raw Material Ledger remote repository.
 */
val rawMaterialLedgerRepositoryFactory = {scope: Scope, _: ParametersHolder ->
   RawMaterialLedgerRepositoryImpl(
      network = scope.get<RawMaterialLedgerNetworkDataSource>()
   )
}
