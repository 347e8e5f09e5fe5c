/*
 * Makes sure an owner has a row in the users table for each business they own, copying their
 * details from their existing user row. It loads the owned businesses through an RPC, the business
 * ids the owner already has rows for, the owner's first user row, and the OWNER role id of every
 * business. It then builds one row for each owned business that has no row yet and has an OWNER
 * role, and upserts them all in a single call.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.sources.remote.supabase.models.OwnedBusinessRowDto
import com.garmenix.project.sources.remote.supabase.models.UserDto
import com.garmenix.project.sources.remote.supabase.models.UserStatusDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SyncOwnerUserRowsBlock(
    private val ownerId: String,
    private val dataSource: UserNetworkDataSourceImpl
) {
    suspend operator fun invoke(): Int {
        // A blank owner id returns 0 before any network call is made.
        if (ownerId.isBlank()) return 0

        // Get all businesses owned by this owner via RPC
        val ownedBusinesses = dataSource.supabase.postgrest.rpc(
            "get_owned_businesses",
            buildJsonObject {
                put("p_owner_id", ownerId)
            }
        ).decodeList<OwnedBusinessRowDto>()

        if (ownedBusinesses.isEmpty()) return 0

        // Get existing user records for this owner
        val existingUserRecords = dataSource.supabase.from("users")
            .select(Columns.raw("business_id")) {
                filter { eq("user_id", ownerId) }
            }.decodeList<Map<String, String>>()

        // A set makes the per-business "already has a row" check below a simple lookup.
        val existingBusinessIds = existingUserRecords.mapNotNull { it["business_id"] }.toSet()

        // Get the owner's user record as a template
        val ownerUserTemplate = dataSource.supabase.from("users")
            .select(Columns.ALL) {
                // Only the first matching row serves as the template. When the owner has no user
                // row, it is null, and the defaults and business contact fields below are used
                // instead.
                filter { eq("user_id", ownerId) }
            }.decodeList<UserDto>().firstOrNull()

        // Get the OWNER role for each business
        val ownerRoleByBusinessId: Map<String, String> =
            dataSource.supabase
                .from("roles")
                .select(Columns.raw("business_id, role_id")) {
                    // This query is not limited to the owner's businesses; the lookup by business
                    // id below picks out the relevant roles.
                    filter { eq("role_name", "OWNER") }
                }
                .decodeList<Map<String, String>>()
                .mapNotNull { row ->
                    val businessId = row["business_id"]
                    val roleId = row["role_id"]
                    // Rows missing either id are dropped instead of producing a partial pair.
                    if (businessId != null && roleId != null) {
                        businessId to roleId
                    } else {
                        null
                    }
                }
                .toMap()

        val userRowsToInsert = ownedBusinesses.mapNotNull business@{ business ->
            val businessId = business.businessId
            // Businesses that already have a row for this owner are skipped, so re-running adds
            // nothing twice.
            if (businessId in existingBusinessIds) return@business null

            // A business with no OWNER role gets no row, because the row would have no role id.
            val ownerRoleId = ownerRoleByBusinessId[businessId] ?: return@business null

            // Each contact field takes the template value if it is not blank, and otherwise the
            // business contact value. For example, a blank template phone and a business phone
            // "555" gives "555".
            UserDto(
                userId = ownerId,
                businessId = businessId,
                firstName = ownerUserTemplate?.firstName?.takeIf { it.isNotBlank() }
                    ?: business.contactFirstName?.takeIf { it.isNotBlank() },
                lastName = ownerUserTemplate?.lastName?.takeIf { it.isNotBlank() }
                    ?: business.contactLastName?.takeIf { it.isNotBlank() },
                email = ownerUserTemplate?.email?.takeIf { it.isNotBlank() }
                    ?: business.contactEmail?.takeIf { it.isNotBlank() },
                phone = ownerUserTemplate?.phone?.takeIf { it.isNotBlank() }
                    ?: business.contactPhone?.takeIf { it.isNotBlank() },
                roleId = ownerRoleId,
                pin = ownerUserTemplate?.pin,
                isApproved = ownerUserTemplate?.isApproved ?: true,
                userStatus = ownerUserTemplate?.userStatus ?: UserStatusDto.Active,
                createdAt = ownerUserTemplate?.createdAt,
                lastLogin = ownerUserTemplate?.lastLogin
            )
        }

        // The upsert call is skipped when there is nothing to add.
        if (userRowsToInsert.isEmpty()) return 0

        // Upsert the new user records
        dataSource.supabase.from("users").upsert(userRowsToInsert)

        // This is the number of rows sent in the upsert, not a count returned by the server.
        return userRowsToInsert.size
    }
}
