/*
 * Totals the local records for one business that still have to be pushed, both unsynced ones and
 * those marked for deletion. The single suspend method reads each local repository in turn,
 * converts each result to a number with countOrZero and adds it to a running total. It keeps no
 * state between calls, so each call queries all repositories again.
 */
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
     * Each query waits for the previous one to finish, and a record returned by two queries is
     * counted once per query.
     */
    suspend fun countPendingLocalChanges(businessId: String): Int {
        var count = 0
        // Orders
        count += local.orderLocal.getUnsyncedOrders(businessId).countOrZero()
        // Deletions are counted only for orders, facet flows, categories, expenses, restock
        // requests and suppliers; the other entities add only their unsynced records.
        count += local.orderLocal.getPendingDeleteOrders(businessId).countOrZero()
        // Products & Product Updates
        count += local.productLocal.getUnsyncedProducts(businessId).countOrZero()
        count += local.productUpdateLocal.getUnsyncedProductUpdates(businessId).countOrZero()
        // Payments & Raw Materials
        count += local.paymentLocal.getUnsyncedPayments(businessId).countOrZero()
        count += local.rawMaterialLocal.getUnsyncedRawMaterials(businessId).countOrZero()
        // Variants
        count += local.variantAttributeTypeLocal.getUnsyncedAttributeTypes(businessId).countOrZero()
        count += local.productVariantLocal.getUnsyncedVariants(businessId).countOrZero()
        // Facet Flows & Categories
        count += local.facetFlowLocal.getUnsyncedFacetFlows(businessId).countOrZero()
        count += local.facetFlowLocal.getPendingDeleteFacetFlows(businessId).countOrZero()
        // Categories are read through the facet-flow repository rather than a repository of their
        // own.
        count += local.facetFlowLocal.getUnsyncedCategories(businessId).countOrZero()
        count += local.facetFlowLocal.getPendingDeleteCategories(businessId).countOrZero()
        // Roles & Users
        count += local.roleLocal.getUnsyncedRoles(businessId).countOrZero()
        count += local.userLocal.getUnsyncedUsers(businessId).countOrZero()
        // Expenses
        count += local.expenseLocal.getUnsyncedExpenses(businessId).countOrZero()
        count += local.expenseLocal.getPendingDeleteExpenses(businessId).countOrZero()
        // Restock Requests
        count += local.restockRequestLocal.getUnsyncedRestockRequests(businessId).countOrZero()
        count += local.restockRequestLocal.getPendingDeleteRestockRequests(businessId).countOrZero()
        // Suppliers
        count += local.supplierLocal.getUnsyncedSuppliers(businessId).countOrZero()
        count += local.supplierLocal.getPendingDeleteSuppliers(businessId).countOrZero()
        // For example, 3 unsynced orders, 1 pending-delete order and 2 unsynced products, with
        // nothing else pending, return 6.
        return count
    }
}
