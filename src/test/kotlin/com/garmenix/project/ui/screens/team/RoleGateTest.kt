/*
 * Checks AccessManagerUseCase's permission rules on RoleDomain values built in memory, with no
 * storage involved. An owner role with default privileges must pass every AccessAction. A staff
 * role passes the actions its privilege flags grant, section-level actions that one sub-privilege
 * opens, and the inventory writes that inventoryFullEdit implies. canPerformAll, canPerformAny and
 * the callback form requirePermission are checked against the same grants.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RoleGateTest {
    /**
     * The gate is built without arguments, so each test supplies the whole role it judges.
     */
    private val gate = AccessManagerUseCase()
    /**
     * Each test copies these default privileges and turns on only the flags it is testing, so any
     * grant beyond them must come from the role name or from an implied rule.
     */
    private val noPrivileges = DomainPrivileges()

    @Test
    fun `the owner passes every gate whatever the stored privileges say`() {
        val owner = RoleDomain(roleName = DomainPredefinedRole.OWNER, privileges = noPrivileges)
        // This iterates every AccessAction enum entry, so any action added later is covered here
        // and must also be open to an owner.
        assertTrue(AccessAction.entries.all { gate.canPerformAction(owner, it) })
    }

    @Test
    fun `other roles get exactly what their privileges grant`() {
        val viewer = RoleDomain(
            roleName = DomainPredefinedRole.STAFF,
            privileges = noPrivileges.copy(ordersView = true, usersInvite = true),
        )
        assertTrue(gate.canPerformAction(viewer, AccessAction.MANAGE_ORDERS))
        assertFalse(gate.canPerformAction(viewer, AccessAction.ORDERS_DELETE))
        // Any single sub-privilege opens the section, but not the other sub-actions.
        assertTrue(gate.canPerformAction(viewer, AccessAction.MANAGE_USERS))
        assertFalse(gate.canPerformAction(viewer, AccessAction.USERS_DELETE))
        // canPerformAll fails because ORDERS_DELETE is not granted, even though ORDERS_VIEW is.
        // canPerformAny on the same pair passes on ORDERS_VIEW alone.
        assertFalse(gate.canPerformAll(viewer, AccessAction.ORDERS_VIEW, AccessAction.ORDERS_DELETE))
        assertTrue(gate.canPerformAny(viewer, AccessAction.ORDERS_VIEW, AccessAction.ORDERS_DELETE))
    }

    @Test
    fun `full inventory edit implies every inventory write`() {
        val keeper = RoleDomain(
            roleName = DomainPredefinedRole.STAFF,
            privileges = noPrivileges.copy(inventoryFullEdit = true),
        )
        assertTrue(gate.canPerformAction(keeper, AccessAction.INVENTORY_DELETE))
        assertTrue(gate.canPerformAction(keeper, AccessAction.MANAGE_INVENTORY))
        var denied = false
        // The flag records that the onDenied branch ran for a users action, which
        // inventoryFullEdit does not cover.
        gate.requirePermission(keeper, AccessAction.USERS_DELETE, onAllowed = {}, onDenied = { denied = true })
        assertTrue(denied)
    }
}
