/*
 * Round-trips roles the way the roles table sees them: domain to RoleDto, to JSON text and back,
 * then to domain. A custom staff role must come back equal, privileges included, while an owner
 * role comes back with its predefined default privileges.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.sources.remote.supabase.models.RoleDto
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json

class RoleMapperTest {
    private val json = Json { ignoreUnknownKeys = true }

    private fun throughRolesTable(role: RoleDomain): RoleDomain =
        json.decodeFromString(RoleDto.serializer(), json.encodeToString(RoleDto.serializer(), role.toDto())).toDomain()

    @Test
    fun `a custom role keeps each of its privileges through the roles table`() {
        val cashier = RoleDomain(
            roleId = "r1",
            businessId = "b1",
            customRoleName = "Cashier",
            roleName = DomainPredefinedRole.STAFF,
            privileges = DomainPrivileges(
                ordersView = true, ordersDiscount = true, inventoryRestock = true, inventoryFullEdit = true,
                paymentsCollect = true, paymentsViewReports = true, usersInvite = true, viewReports = true,
                settingsUpdateReceipt = true, salesCheckout = true, salesReturnItems = true, manageKitchen = true,
            ),
        )
        // Every privilege flag is set true, so any flag dropped by the mapping would make the
        // decoded role unequal.
        assertEquals(cashier, throughRolesTable(cashier))
    }

    @Test
    fun `an owner role always carries the full owner privileges, whatever was stored`() {
        val owner = RoleDomain(roleId = "r0", businessId = "b1", roleName = DomainPredefinedRole.OWNER)
        assertEquals(DomainPredefinedRole.OWNER.defaultPrivileges, throughRolesTable(owner).privileges)
    }
}
