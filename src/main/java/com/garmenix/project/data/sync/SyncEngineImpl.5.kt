package com.garmenix.project.data.sync

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncEngineImpl(
    private val dependencies: SyncEngineDependencies,
) : SyncEngine {
    // Refreshes the remote data of a business: runs the data groups, then cash and return sync and
    // the business pull. Returns false if a data group or the business pull fails.
    private suspend fun refreshRemoteData(businessId: String): Boolean {
        // None of the false returns below set the state again, so after a failure it stays at this
        // 0.55 progress with no error message.
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = true,
            progress = 0.55f,
            message = "Refreshing remote data...",
            errorMessage = null,
            canContinueOffline = true,
        )
        val cursorTracker = dependencies.cursorTracker
        // This is called before serverNow and before any step reads cursors, so it applies to this
        // refresh.
        cursorTracker.forceFullPullOnce(businessId, "repair:orders-payments-1.0.51")
        // The server time is taken once, and every step gets the same value. Steps that finish
        // later still see the same time.
        val serverNowMs = cursorTracker.serverNow()
        // The add-on is checked once before any group starts. A change during the refresh only
        // shows up on the next call.
        val hasRawMaterialsAddOn = syncsRawMaterials(businessLocal, businessId)
        // This runs before the groups, and nothing reads its result, so it cannot make this method
        // return false.
        dependencies.historyWindowSync.refresh(businessId)
        // Each lambda is one group, and groups run in parallel with each other. Inside a group the
        // pulls are joined with &&, so they run in order, and a failed pull skips the ones after
        // it. For example, product variants are not pulled when variant attribute types fail.
        val steps = listOf<suspend () -> Boolean>(
            {
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "orders",
                    block = {
                        dependencies.ordersRemote.pullOrdersSince(
                            businessId = businessId,
                            sinceUpdatedAtMs = it.lastOrdersUpdatedAtMs,
                            sinceId = it.lastOrdersId,
                        )
                    },
                )
            },
            {
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "products",
                    block = {
                        dependencies.productsRemote.pullProductsSince(
                            businessId = businessId,
                            sinceUpdatedAtMs = it.lastProductsUpdatedAtMs,
                            sinceId = it.lastProductsId,
                        )
                    },
                ) &&
                    refreshRemoteDataDelta(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "product batches",
                        block = {
                            dependencies.productsRemote.pullProductBatchesSince(
                                businessId = businessId,
                                sinceUpdatedAtMs = it.lastProductBatchesUpdatedAtMs,
                                sinceId = it.lastProductBatchesId,
                            )
                        },
                    )
            },
            {
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "product updates",
                    block = {
                        dependencies.productsRemote.pullProductUpdatesSince(
                            businessId = businessId,
                            sinceUpdatedAtMs = it.lastProductUpdatesUpdatedAtMs,
                            sinceId = it.lastProductUpdatesId,
                        )
                    },
                )
            },
            {
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "variant attribute types",
                    domains = arrayOf("variant_attribute_types"),
                    block = {
                        dependencies.productsRemote.pullVariantAttributeTypes(businessId)
                    },
                ) &&
                    refreshRemoteDataDelta(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "product variants",
                        block = {
                            dependencies.productsRemote.pullProductVariantsSince(
                                businessId = businessId,
                                sinceUpdatedAtMs = it.lastProductVariantsUpdatedAtMs,
                                sinceId = it.lastProductVariantsId,
                            )
                        },
                    )
            },
            {
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "selling units",
                    block = {
                        dependencies.sellingUnitsRemote.pullSellingUnitsSince(
                            businessId = businessId,
                            sinceProductStateVersion = it.lastSellingUnitsUpdatedAtMs,
                            sinceId = it.lastSellingUnitsId,
                        )
                    },
                )
            },
            {
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "stock adjustments",
                    domains = arrayOf("stock_adjustment_requests"),
                    block = {
                        dependencies.stockAdjustmentRequestRemote.pullStockAdjustmentRequests(businessId)
                    },
                )
            },
            {
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "return approvals",
                    block = {
                        dependencies.returnApprovalRequestRemote.pullReturnApprovalRequestsSince(
                            businessId = businessId,
                            sinceCreatedAtMs = it.lastReturnApprovalUpdatedAtMs,
                            sinceId = it.lastReturnApprovalId,
                        )
                    },
                )
            },
            {
                // Without the add-on, the raw material and recipe pulls are skipped, and the group
                // still counts as a success.
                if (!hasRawMaterialsAddOn) {
                    true
                } else {
                    refreshRemoteDataDelta(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "raw materials",
                        block = {
                            dependencies.rawMaterialsRemote.pullRawMaterialsSince(
                                businessId = businessId,
                                sinceUpdatedAtMs = it.lastRawMaterialsUpdatedAtMs,
                                sinceId = it.lastRawMaterialsId,
                            )
                        },
                    ) &&
                        refreshRemoteDataDelta(
                            cursorTracker = cursorTracker,
                            businessId = businessId,
                            serverNowMs = serverNowMs,
                            label = "product recipes",
                            block = {
                                dependencies.rawMaterialsRemote.pullProductRecipesSince(
                                    businessId = businessId,
                                    sinceUpdatedAtMs = it.lastProductRecipesUpdatedAtMs,
                                    sinceId = it.lastProductRecipesId,
                                )
                            },
                        )
                }
            },
            {
                // Restock requests run only after suppliers succeed, and they cover both the
                // request and line domains.
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "suppliers",
                    domains = arrayOf("suppliers"),
                    block = {
                        dependencies.supplierRemote.pullSuppliers(businessId)
                    },
                ) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "restock requests",
                        domains = arrayOf("restock_requests", "restock_request_lines"),
                        block = {
                            dependencies.restockRequestRemote.pullRestockRequests(businessId)
                        },
                    )
            },
            {
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "facet categories",
                    domains = arrayOf("facet_flow_categories"),
                    block = {
                        dependencies.facetCategoriesRemote.pullFacetCategories(businessId)
                    },
                )
            },
            {
                // Roles run only after users succeed. The roles pull is tied to both the roles and
                // users domains, so a change to either one can trigger it.
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "users",
                    domains = arrayOf("users"),
                    block = {
                        dependencies.usersRemote.pullUsers(businessId)
                    },
                ) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "roles",
                        domains = arrayOf("roles", "users"),
                        block = {
                            dependencies.rolesRemote.pullRoles(businessId)
                        },
                    )
            },
            {
                // The expense policy pull returns one nullable value, and it is wrapped in a list.
                // A null policy becomes an empty list instead of an error.
                refreshRemoteDataIfChanged(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "expenses",
                    domains = arrayOf("expenses"),
                    block = {
                        dependencies.expensesRemote.pullExpenses(businessId)
                    },
                ) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "expense policy",
                        domains = arrayOf("expense_policies"),
                        block = {
                            dependencies.expensesRemote.pullExpensePolicy(businessId)?.let { listOf(it) } ?: emptyList()
                        },
                    )
            },
            {
                // Customer settings, receipt branding and regular orders run only if the customer
                // pull succeeds, and each one only if the one before it succeeds.
                refreshRemoteDataDelta(
                    cursorTracker = cursorTracker,
                    businessId = businessId,
                    serverNowMs = serverNowMs,
                    label = "customers",
                    block = {
                        dependencies.customersRemote.pullCustomersSince(
                            businessId = businessId,
                            sinceUpdatedAtMs = it.lastCustomersUpdatedAtMs,
                            sinceId = it.lastCustomersId,
                        )
                    },
                ) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "customer settings",
                        domains = arrayOf("customer_settings"),
                        block = {
                            dependencies.customersRemote.pullCustomerSettings(businessId)?.let { listOf(it) } ?: emptyList()
                        },
                    ) &&
                    refreshRemoteDataIfChanged(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "receipt branding",
                        domains = arrayOf("receipt_branding"),
                        block = {
                            dependencies.customersRemote.pullReceiptBranding(businessId)?.let { listOf(it) } ?: emptyList()
                        },
                    ) &&
                    refreshRemoteDataDelta(
                        cursorTracker = cursorTracker,
                        businessId = businessId,
                        serverNowMs = serverNowMs,
                        label = "regular orders",
                        block = {
                            dependencies.customersRemote.pullRegularOrdersSince(
                                businessId = businessId,
                                sinceUpdatedAtMs = it.lastRegularOrdersUpdatedAtMs,
                                sinceId = it.lastRegularOrdersId,
                            )
                        },
                    )
            },
        )

        // All groups start at once as children of this scope. The all check stops awaiting at the
        // first false, but the scope still waits for every running group before it returns. A
        // group that throws cancels its siblings, and the exception leaves this method.
        val ok = coroutineScope {
            val deferredResults = steps.map { step ->
                async {
                    step()
                }
            }
            deferredResults.all { deferred ->
                deferred.await()
            }
        }
        if (!ok) return false
        // Cash and return pulls start only after every group returns true, and their results are
        // not checked. An exception from either one still leaves this method.
        dependencies.cashSync.pull(businessId)
        dependencies.returnSync.pull(businessId)
        // The business pull runs last, after the group, cash and return pulls.
        val businessOk = runRefreshStep("business", maxRetries = 1) {
            pullCoordinator.pullBusinessInternal(businessId)
        }
        if (!businessOk) return false
        // Progress reaches 1 only when every group and the business pull succeed.
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = true,
            progress = 1f,
            message = "Remote refresh complete",
            errorMessage = null,
            canContinueOffline = true,
        )
        return true
    }

}
