/*
 * Pairs a stable id and display label with an optional OrderStatus and a sort position, and
 * supplies a default set of four filters, where the "in_progress" entry selects DRAFT orders.
 */
package com.garmenix.project.domain.models.supabase

/**
 * Order status filters. A null [status] matches every order.
 */
data class OrderStatusFilter(
    val id: String,
    val displayName: String,
    val status: OrderStatus?,
    val orderIndex: Int,
) {
    companion object {
        /**
         * Builds a new list on each call, with orderIndex running from -1 for the catch-all entry,
         * so it comes first when sorted by orderIndex, up to 2.
         */
        fun getDefaultFilters(): List<OrderStatusFilter> =
            listOf(
                OrderStatusFilter(id = "all", displayName = "All", status = null, orderIndex = -1),
                OrderStatusFilter(
                    id = "active",
                    displayName = "Active",
                    status = OrderStatus.ACTIVE,
                    orderIndex = 0,
                ),
                OrderStatusFilter(
                    id = "in_progress",
                    displayName = "In Progress",
                    status = OrderStatus.DRAFT,
                    orderIndex = 1,
                ),
                OrderStatusFilter(
                    id = "completed",
                    displayName = "Completed",
                    status = OrderStatus.COMPLETED,
                    orderIndex = 2,
                ),
            )
    }
}
