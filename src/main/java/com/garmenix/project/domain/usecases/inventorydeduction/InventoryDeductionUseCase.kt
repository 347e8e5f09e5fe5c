/*
 * Exposes the inventory deduction step as a property for injection.
 */
package com.garmenix.project.domain.usecases.inventorydeduction

interface InventoryDeductionUseCase {
    val processInventoryDeduction: ProcessInventoryDeduction
}
