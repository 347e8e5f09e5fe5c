package com.garmenix.project.data.sync

import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductBatchLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository

/**
 * Local (SQLDelight) repository set used by the sync engine.
 */
class SyncLocalRepositories(
    val orderLocal: OrderLocalRepository,
    val paymentLocal: PaymentLocalRepository,
    val productLocal: ProductLocalRepository,
    val productBatchLocal: ProductBatchLocalRepository,
    val productUpdateLocal: ProductUpdateLocalRepository,
    val rawMaterialLocal: RawMaterialLocalRepository,
    val productVariantLocal: ProductVariantLocalRepository,
    val variantAttributeTypeLocal: VariantAttributeTypeLocalRepository,
    val facetFlowLocal: FacetFlowLocalRepository,
    val userLocal: UserLocalRepository,
    val roleLocal: RoleLocalRepository,
    val expenseLocal: ExpenseLocalRepository,
    val businessLocal: BusinessLocalRepository,
    val stockAdjustmentRequestLocal: StockAdjustmentRequestLocalRepository,
    val restockRequestLocal: RestockRequestLocalRepository,
    val supplierLocal: SupplierLocalRepository
)
