/*
 * Assembles a CheckoutInventoryUseCaseImpl for Koin by resolving seven collaborators from the
 * calling scope and passing them to its constructor. The use case receives the inventory deduction
 * use case, the local product, variant and raw-material repositories, a local persistence service
 * for product consumption, a notification trigger and a stock check. Every one of those bindings
 * must be resolvable when this factory runs. Parameters supplied at resolution time are ignored.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.services.sqldelight.ProductConsumptionLocalPersistenceService
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.usecases.CheckoutInventoryUseCaseImpl
import com.garmenix.project.domain.usecases.checkoutstock.CheckoutStockCheck
import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CheckoutInventoryUseCaseFactory : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        // Each lookup throws if its type has no binding, so a missing registration fails here,
        // before the use case is created.
        val inventoryDeductionUseCase = scope.get<InventoryDeductionUseCase>()
        val productLocalRepository = scope.get<ProductLocalRepository>()
        val productVariantLocalRepository = scope.get<ProductVariantLocalRepository>()
        val rawMaterialLocalRepository = scope.get<RawMaterialLocalRepository>()
        val consumptionPersistenceService = scope.get<ProductConsumptionLocalPersistenceService>()
        val notificationTrigger = scope.get<NotificationTrigger>()
        val checkoutStockCheck = scope.get<CheckoutStockCheck>()
        // Arguments are passed by position, so this order must change in step with any reordering
        // of the constructor's parameters.
        return CheckoutInventoryUseCaseImpl(
            inventoryDeductionUseCase,
            productLocalRepository,
            productVariantLocalRepository,
            rawMaterialLocalRepository,
            consumptionPersistenceService,
            notificationTrigger,
            checkoutStockCheck
        )
    }
}
