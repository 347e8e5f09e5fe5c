/*
 * Adds missing membership rows that link an owner to the businesses they own. Invoke reads owned
 * business ids from an RPC and removes those already in the owner's memberships. It then looks up
 * each remaining business's OWNER role and upserts one membership for every business that has one.
 * Each early exit returns 0; otherwise the result is the number of rows sent.
 */
package com.garmenix.project.sources.remote.supabase.storage.business

import com.garmenix.project.sources.remote.supabase.models.BusinessMembershipInsertDto
import com.garmenix.project.sources.remote.supabase.models.OwnedBusinessRowDto
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SyncOwnerMembershipsLambda(
    private val ownerId: String,
    private val storage: BusinessStorageImpl
) {
    /**
     * Returns how many memberships were passed to the upsert; for example, 3 owned businesses with
     * 1 existing membership, and an OWNER role found for only 1 of the other 2, gives 1.
     */
    suspend operator fun invoke(): Int {
        // 1. Obtener los IDs de los negocios que posee el usuario mediante la función RPC 'get_owned_businesses'
        // A blank owner id returns 0 before any remote call.
        if (ownerId.isBlank()) {
            return 0
        }

        val ownedBusinesses = storage.supabase.postgrest.rpc(
            function = "get_owned_businesses",
            parameters = buildJsonObject { put("p_owner_id", ownerId) }
        ).decodeList<OwnedBusinessRowDto>()
            .map { it.businessId }

        // 2. Obtener las membresías que el usuario ya tiene asignadas
        if (ownedBusinesses.isEmpty()) {
            return 0
        }

        // Membership business ids are kept in a set so each owned id is checked with a lookup;
        // rows lacking business_id are dropped.
        val currentMemberships = storage.supabase
            .from("business_memberships")
            .select(Columns.raw("business_id")) {
                filter { eq("user_id", ownerId) }
            }
            .decodeList<Map<String, String>>()
            .mapNotNull { it["business_id"] }
            .toSet()

        // 3. Identificar qué negocios faltan
        val missingBusinessIds = ownedBusinesses.filter { !currentMemberships.contains(it) }
        if (missingBusinessIds.isEmpty()) return 0

        // 4. Buscar el rol OWNER de cada negocio que falta
        val ownerRoles = storage.supabase.from("roles")
            .select(Columns.raw("business_id, role_id")) {
                // All OWNER role rows are fetched and then narrowed in code to the missing
                // businesses; if a business has several, toMap keeps the last.
                filter { eq("role_name", "OWNER") }
            }
            .decodeList<Map<String, String>>()
            .mapNotNull { row ->
                val businessId = row["business_id"]
                val roleId = row["role_id"]
                if (businessId != null && roleId != null && missingBusinessIds.contains(businessId)) {
                    businessId to roleId
                } else {
                    null
                }
            }
            .toMap()

        // A missing business with no OWNER role gets no membership and is skipped without an
        // error.
        val newMemberships = missingBusinessIds.mapNotNull { businessId ->
            ownerRoles[businessId]?.let { roleId ->
                BusinessMembershipInsertDto(
                    userId = ownerId,
                    businessId = businessId,
                    roleId = roleId
                )
            }
        }

        if (newMemberships.isEmpty()) return 0

        storage.supabase.from("business_memberships").upsert(newMemberships)

        return newMemberships.size
    }
}
