/*
 * Checks two kitchen display rules: which screen the kitchen role opens on by default, and how
 * buildKitchenTickets turns orders into tickets. Orders are dated relative to one fixed instant,
 * which is also passed as the current time in milliseconds, so each waiting time is an exact
 * number of minutes.
 */
package com.garmenix.project.ui.screens.kds

import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.kds.models.KitchenStation
import com.garmenix.project.ui.screens.kds.models.KitchenUrgency
import com.garmenix.project.ui.screens.kds.models.buildKitchenTickets
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

class KitchenDisplayTest {
    private val now = Instant.parse("2026-03-01T12:00:00Z")

    /**
     * Each item id is the order id joined to the item name, and createdAt lies placedMinutesAgo
     * minutes before now.
     */
    private fun order(id: String, status: OrderStatus, placedMinutesAgo: Int, vararg items: Pair<String, Double>) = OrderDomain(
        orderId = id, status = status, customerName = "Table guest", createdAt = now - placedMinutesAgo.minutes,
        items = items.map { (name, qty) -> OrderItemDomain(id = "$id-$name", orderId = id, name = name, quantity = qty) },
    )

    @Test
    fun `the kitchen role opens on the kitchen display`() {
        val kitchen = RoleDomain(roleName = DomainPredefinedRole.KITCHEN, privileges = DomainPredefinedRole.KITCHEN.defaultPrivileges)
        assertIs<KitchenDisplayScreen>(AccessManagerUseCase().getDefaultScreen(kitchen))
    }

    @Test
    fun `tickets put the longest-waiting orders first, each on its station with its cooking lines`() {
        // The orders were placed 3, 20 and 10 minutes ago, and the expected output is oldest
        // first: 0002, 0003, 0001. Each ticket is numbered T- plus the last four characters of its
        // order id.
        val tickets = buildKitchenTickets(
            listOf(
                order("REGAAAA0001", OrderStatus.ACTIVE, 3, "Chapati" to 2.0),
                order("REGBBBB0002", OrderStatus.ACTIVE, 20, "Tea" to 1.0, "Mandazi" to 3.0),
                order("REGCCCC0003", OrderStatus.COMPLETED, 10, "Tea" to 1.0),
            ),
            now.toEpochMilliseconds(),
        )

        assertEquals(listOf("T-0002", "T-0003", "T-0001"), tickets.map { it.ticketNumber })
        val hot = tickets.first()
        // The 20-minute active order is Hot, sits in Pending with a Start Cooking action, and
        // lists each item as a whole quantity, then x, then the name. The completed order lands in
        // Ready.
        assertEquals(Triple(KitchenStation.Pending, KitchenUrgency.Hot, "Start Cooking"), Triple(hot.station, hot.urgency, hot.actionLabel))
        assertEquals(listOf("1x Tea", "3x Mandazi"), hot.itemLines)
        assertEquals(KitchenStation.Ready, tickets[1].station)
    }
}
