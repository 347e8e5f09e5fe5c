/*
 * Serves subscription entitlement state from a Supabase table through the subscription network
 * data source interface, for a build that cannot make purchases. Both read paths go through
 * fetchEntitlementsSnapshot, which selects every row and maps each one to EntitlementDTO. The
 * one-shot read checks the session first. The observing flow instead waits for sign-in, subscribes
 * a Realtime channel, and refetches the whole table on each change. Purchase, restore and
 * offerings calls return errors, and identifyUser succeeds without doing anything.
 */
package com.garmenix.project.sources.remote.supabase

import com.garmenix.project.Logger
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.subscription.FetchOfferingsNetworkDataSource
import com.garmenix.project.sources.remote.subscription.GetEntitlementsNetworkDataSource
import com.garmenix.project.sources.remote.subscription.IdentifyUserNetworkDataSource
import com.garmenix.project.sources.remote.subscription.MakePurchaseNetworkDataSource
import com.garmenix.project.sources.remote.subscription.ObserveEntitlementsNetworkDataSource
import com.garmenix.project.sources.remote.subscription.RestorePurchasesNetworkDataSource
import com.garmenix.project.sources.remote.subscription.SubscriptionNetworkDataSource
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion

private const val TAG = "SupabaseEntitlementDataSource"

/**
 * [SubscriptionNetworkDataSource] implementation that reads entitlement state from the
 * `business_subscriptions` table in Supabase instead of performing purchases.
 *
 * - [getEntitlements] returns a snapshot of all rows in `business_subscriptions`.
 * - [observeEntitlements] emits an initial snapshot, then re-emits it whenever Supabase Realtime
 *   delivers an INSERT/UPDATE/DELETE on that table.
 *
 * Purchase-related operations ([restorePurchases], [fetchOfferings], [makePurchase]) return an
 * explicit `NetworkResult.Error`.
 */
class SupabaseEntitlementDataSource(
    private val supabase: SupabaseClient
) : SubscriptionNetworkDataSource {

    /**
     * Purchasing isn't possible through this data source.
     */
    override val supportsPurchasing: Boolean = false

    override val getEntitlements = GetEntitlementsNetworkDataSource {
        Logger.log("Fetching entitlements from Supabase (desktop)", tag = "SupabaseEntitlementDataSource")
        // Wait for the auth session to be restored before querying.
        supabase.auth.awaitInitialization()
        // Without a signed-in session the plan can't be read, so report an error instead.
        if (supabase.auth.sessionStatus.value !is SessionStatus.Authenticated) {
            // This fails at once rather than waiting for sign-in, so an early caller gets an
            // Error, not a delayed result.
            return@GetEntitlementsNetworkDataSource NetworkResult.Error(
                "Not signed in yet, so the plan can't be checked"
            )
        }
        // An empty table yields Success with an empty list, not an Error.
        safeApiCall { fetchEntitlementsSnapshot() }
    }

    override val observeEntitlements = ObserveEntitlementsNetworkDataSource {
        // Emits a snapshot once the channel is subscribed, then again on every change to the table.
        val channel = supabase.channel("business_subscriptions")
        // The three change flows are declared on the channel before it is subscribed below,
        // because Realtime only listens for changes registered before subscription.
        val postgresInserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "business_subscriptions"
        }
        val postgresUpdates = channel.postgresChangeFlow<PostgresAction.Update>(schema = "public") {
            table = "business_subscriptions"
        }
        val postgresDeletes = channel.postgresChangeFlow<PostgresAction.Delete>(schema = "public") {
            table = "business_subscriptions"
        }

        flow {
            // This suspends until a session is authenticated and returns immediately if one
            // already is, so observation waits for sign-in instead of failing as getEntitlements
            // does.
            supabase.auth.sessionStatus.first { it is SessionStatus.Authenticated }
            channel.subscribe(blockUntilSubscribed = true)

            // The single Unit causes one fetch right after subscribing. Every change event then
            // triggers a full table refetch, and its payload is ignored, so three quick updates
            // produce three fetches and up to three emissions.
            merge(flowOf(Unit), postgresInserts, postgresUpdates, postgresDeletes)
                .mapNotNull {
                    when (val snapshot = safeApiCall { fetchEntitlementsSnapshot() }) {
                        is NetworkResult.Success -> snapshot.data
                        is NetworkResult.Error -> {
                            Logger.log(
                                "observeEntitlements refresh failed, keeping last plan: ${snapshot.message}",
                                tag = "SupabaseEntitlementDataSource"
                            )
                            // Dropping the failed refresh keeps the collector's previous list in
                            // place, and the flow keeps listening for later changes.
                            null
                        }
                    }
                }
                .let { emitAll(it) }
        }.onCompletion {
            // onCompletion runs when collection ends normally, fails or is cancelled. An
            // unsubscribe failure is only logged, so it does not replace the original completion
            // cause.
            try {
                channel.unsubscribe()
            } catch (e: Exception) {
                Logger.log("observeEntitlements unsubscribe failed: ${e.message}", tag = "SupabaseEntitlementDataSource")
            }
        }
    }

    override val restorePurchases = RestorePurchasesNetworkDataSource {
        NetworkResult.Error("Purchases can only be restored on mobile")
    }

    /**
     * This reports success so that callers which identify users before other steps can carry on.
     */
    override val identifyUser = IdentifyUserNetworkDataSource {
        // No-op on desktop.
        NetworkResult.Success(Unit)
    }

    override val fetchOfferings = FetchOfferingsNetworkDataSource {
        NetworkResult.Error("Purchasing is not available on desktop")
    }

    override val makePurchase = MakePurchaseNetworkDataSource { _ ->
        NetworkResult.Error("Purchasing is not available on desktop")
    }

    /**
     * Reads every row in `business_subscriptions` and maps it to [EntitlementDTO].
     */
    private suspend fun fetchEntitlementsSnapshot(): List<EntitlementDTO> {
        // The select has no filter, so every row the query returns is mapped.
        val rows = supabase.from("business_subscriptions")
            .select()
            .decodeList<BusinessSubscriptionDTO>()

        // A null expiresAt stays null as expirationDateMillis. When the row has no period_type
        // key, periodType decodes to its "NORMAL" default.
        return rows.map { row ->
            EntitlementDTO(
                entitlementId = row.entitlementId,
                isActive = row.isActive,
                willRenew = row.willRenew,
                expirationDateMillis = row.expiresAt,
                periodType = row.periodType,
            )
        }.also { list ->
            Logger.log("Fetched ${list.size} entitlements from Supabase", tag = "SupabaseEntitlementDataSource")
        }
    }
}
