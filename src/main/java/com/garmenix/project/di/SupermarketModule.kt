/*
 * Registers the supermarket storage and repository implementations with Koin, each as one shared
 * instance handed out wherever its interface is requested. Koin fills each constructor from other
 * definitions in the running container when the instance is first needed.
 */
package com.garmenix.project.di

import com.garmenix.project.business.supermarket.data.repository.InventoryMovementRepositoryImpl
import com.garmenix.project.business.supermarket.data.repository.StorageLocationRepositoryImpl
import com.garmenix.project.business.supermarket.data.repository.SupplierRepositoryImpl
import com.garmenix.project.business.supermarket.data.storage.InventoryMovementStorage
import com.garmenix.project.business.supermarket.data.storage.StorageLocationStorage
import com.garmenix.project.business.supermarket.data.storage.impl.InventoryMovementStorageImpl
import com.garmenix.project.business.supermarket.data.storage.impl.StorageLocationStorageImpl
import com.garmenix.project.business.supermarket.domain.repository.InventoryMovementRepository
import com.garmenix.project.business.supermarket.domain.repository.StorageLocationRepository
import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Definitions are created lazily, so their order in this block does not matter; nothing is built
 * until the module is loaded into a started Koin application.
 */
val supermarketModule = module {
    // bind also exposes the instance under the interface type, besides its concrete class.
    singleOf(::InventoryMovementStorageImpl) { bind<InventoryMovementStorage>() }
    singleOf(::StorageLocationStorageImpl) { bind<StorageLocationStorage>() }
    singleOf(::SupplierRepositoryImpl) { bind<SupplierRepository>() }
    singleOf(::InventoryMovementRepositoryImpl) { bind<InventoryMovementRepository>() }
    singleOf(::StorageLocationRepositoryImpl) { bind<StorageLocationRepository>() }
}
