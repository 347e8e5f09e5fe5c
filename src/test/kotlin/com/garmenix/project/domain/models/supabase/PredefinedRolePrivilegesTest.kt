/*
 * Checks the default privileges of each predefined role, and that kitchen privileges survive only
 * for a restaurant business.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PredefinedRolePrivilegesTest {
    @Test
    fun `the owner starts with every privilege`() {
        // Relies on the privileges' toString listing each property as name=value, so any false
        // flag would show up as =false.
        assertFalse("=false" in DomainPredefinedRole.OWNER.defaultPrivileges.toString())
    }

    @Test
    fun `a manager runs the shop but cannot delete, change privileges or the business`() {
        val p = DomainPredefinedRole.MANAGER.defaultPrivileges
        assertTrue(p.salesCheckout && p.manageOrders && p.manageInventory && p.viewReports && p.usersInvite)
        // Managers keep the right to invite users, but get none of the delete or privilege-editing
        // rights.
        assertFalse(p.ordersDelete || p.paymentsDelete || p.usersDelete || p.usersEditPrivileges)
        assertFalse(p.manageBusiness || p.settingsUpdateBusiness || p.settingsUpdatePayments)
    }

    @Test
    fun `staff sell at the counter and take returns, and nothing more`() {
        val p = DomainPredefinedRole.STAFF.defaultPrivileges
        assertTrue(p.manageSales && p.salesCheckout && p.ordersCreate && p.paymentsCollect)
        // The cashier reaches a sale's return form from the orders list.
        assertTrue(p.ordersView && p.salesReturnItems)
        assertFalse(p.viewReports || p.manageInventory || p.manageUsers || p.manageSettings || p.salesPriceOverride)
    }

    @Test
    fun `kitchen staff only work the kitchen display, which needs a restaurant`() {
        val kitchen = DomainPredefinedRole.KITCHEN.defaultPrivileges
        assertEquals(DomainPrivileges(manageKitchen = true), kitchen)
        // forBusinessType keeps the kitchen flag for a restaurant but drops it for a sales store,
        // leaving the empty default.
        assertEquals(kitchen, kitchen.forBusinessType(BusinessType.RestaurantStore))
        assertEquals(DomainPrivileges(), kitchen.forBusinessType(BusinessType.SalesStore))
    }
}
