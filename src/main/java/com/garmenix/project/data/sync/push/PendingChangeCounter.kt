package com.garmenix.project.data.sync.push

import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.utils.countOrZero

/**
 * Centralized counter for unsynced and pending-delete records across the local repositories.
 */
class PendingChangeCounter(
    private val local: SyncLocalRepositories
) {
    /**
     * Sums entries from every query for one business, so a record returned by two queries counts
     * twice. Example: 2 unsynced orders, 1 pending-delete order and 3 unsynced products give 6.
     */
    suspend fun countPendingLocalChanges(businessId: String): Int {
        var count = 0
        // Orders
        count += countOrZero(local.orderLocal.getUnsyncedOrders(businessId))
        // Pending deletes are counted on top of unsynced rows. Only orders, facet flows,
        // categories, expenses, restock requests and suppliers add a pending-delete count here.
        count += countOrZero(local.orderLocal.getPendingDeleteOrders(businessId))
        // Products & Product Updates
        count += countOrZero(local.productLocal.getUnsyncedProducts(businessId))
        count += countOrZero(local.productUpdateLocal.getUnsyncedProductUpdates(businessId))
        // Payments & Raw Materials
        count += countOrZero(local.paymentLocal.getUnsyncedPayments(businessId))
        count += countOrZero(local.rawMaterialLocal.getUnsyncedRawMaterials(businessId))
        // Variants
        count += countOrZero(local.variantAttributeTypeLocal.getUnsyncedAttributeTypes(businessId))
        count += countOrZero(local.productVariantLocal.getUnsyncedVariants(businessId))
        // Facet Flows & Categories
        count += countOrZero(local.facetFlowLocal.getUnsyncedFacetFlows(businessId))
        count += countOrZero(local.facetFlowLocal.getPendingDeleteFacetFlows(businessId))
        // Categories come from facetFlowLocal, not from a repository of their own.
        count += countOrZero(local.facetFlowLocal.getUnsyncedCategories(businessId))
        count += countOrZero(local.facetFlowLocal.getPendingDeleteCategories(businessId))
        // Roles & Users
        count += countOrZero(local.roleLocal.getUnsyncedRoles(businessId))
        count += countOrZero(local.userLocal.getUnsyncedUsers(businessId))
        // Expenses
        count += countOrZero(local.expenseLocal.getUnsyncedExpenses(businessId))
        count += countOrZero(local.expenseLocal.getPendingDeleteExpenses(businessId))
        // Restock Requests
        count += countOrZero(local.restockRequestLocal.getUnsyncedRestockRequests(businessId))
        count += countOrZero(local.restockRequestLocal.getPendingDeleteRestockRequests(businessId))
        // Suppliers
        count += countOrZero(local.supplierLocal.getUnsyncedSuppliers(businessId))
        count += countOrZero(local.supplierLocal.getPendingDeleteSuppliers(businessId))
        return count
    }
}
