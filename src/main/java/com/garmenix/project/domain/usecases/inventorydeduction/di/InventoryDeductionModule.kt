/*
 * Registers the inventory deduction use cases with Koin as single shared instances. Code that asks
 * for either interface gets the same implementation object each time.
 */
package com.garmenix.project.domain.usecases.inventorydeduction.di

import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCase
import com.garmenix.project.domain.usecases.inventorydeduction.InventoryDeductionUseCaseImpl
import com.garmenix.project.domain.usecases.inventorydeduction.ProcessInventoryDeduction
import com.garmenix.project.domain.usecases.inventorydeduction.ProcessInventoryDeductionImpl
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val inventoryDeductionModule = module {
    // singleOf builds the implementation once through its constructor, resolving each parameter
    // from the container, and bind makes it retrievable by the interface type.
    singleOf(::InventoryDeductionUseCaseImpl) { bind<InventoryDeductionUseCase>() }
    singleOf(::ProcessInventoryDeductionImpl) { bind<ProcessInventoryDeduction>() }
}
