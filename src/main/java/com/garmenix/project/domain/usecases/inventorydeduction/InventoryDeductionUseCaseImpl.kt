/*
 * Wraps a supplied ProcessInventoryDeduction and exposes it as this use case's member.
 */
package com.garmenix.project.domain.usecases.inventorydeduction

class InventoryDeductionUseCaseImpl(
    override val processInventoryDeduction: ProcessInventoryDeduction
) : InventoryDeductionUseCase
