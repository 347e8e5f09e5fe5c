/*
 * Checks, against a local Supabase stub and the test database, that a category group and one of
 * its categories made on the device are written to the backend and are still on the device after a
 * pull of facet flows. The test signs up on the stub and wires one local and one remote facet-flow
 * repository into the mutation use case. For the group and then for the category, it runs the
 * local write followed by its sync. It then runs the pull coordinator with only those two
 * repositories real and reads the device rows back.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.FacetFlowLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.FacetFlowRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncPullCoordinator
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.facet.FacetFlowStorageImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

class CategoryGroupSyncJobTest : LocalDatabaseTest() {
    /**
     * Each test instance starts its own stub on a fresh temporary data folder, so backend rows
     * made by one test are not seen by another; stop() below shuts it down after each test.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    /** A part of the sync this job never reaches. */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun `a category group and its category made on the device reach the backend and survive the next sync`() = runBlocking {
        // The account is created on the stub before any backend write, so the syncs below run as a
        // signed-in user.
        val client = stubSupabaseClient(stub.url)
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val local = FacetFlowLocalRepositoryImpl(factory)
        val remote = FacetFlowRepositoryImpl(FacetFlowStorageImpl(client, SupabaseTokenInterceptorImpl(client)))
        // Each create goes through two calls on this use case, a write to the device and then a
        // separate sync to the backend, and the test makes them in that order.
        val mutations = FacetFlowMutationUseCaseImpl(remote, local)
        val drinks = FacetFlowDomain(flowId = "f1", businessId = biz, name = "Drinks")
        // The category points at the group through flowId "f1"; biz is the business id the
        // database base class provides.
        val hot = FacetFlowCategoryDomain(id = "c1", flowId = "f1", businessId = biz, categoryName = "Hot drinks")

        // The group is written and synced before its category, so the category's flowId already
        // names a group on both sides when the category is synced.
        mutations.createFlowLocal(drinks).data()
        assertEquals(DataResult.Success(true), mutations.syncFlowCreate(drinks))
        mutations.upsertCategoryLocal(hot).data()
        assertEquals(DataResult.Success(true), mutations.syncCategoryCreate(hot, biz))

        // The coordinator takes every repository of the sync. Here only the facet-flow pair is
        // real; the rest are proxies that answer null to any call, which this pull does not make.
        val pull = SyncPullCoordinator(
            SyncLocalRepositories(
                unused(), unused(), unused(), unused(), unused(), unused(), unused(), unused(),
                facetFlowLocal = local,
                unused(), unused(), unused(), unused(), unused(), unused(), unused(),
            ),
            SyncRemoteRepositories(
                unused(), unused(), unused(), unused(), unused(), unused(), unused(),
                facetFlowRemote = remote,
                unused(), unused(), unused(), unused(), unused(), unused(), unused(),
            ),
            OrderSyncReconciler(unused(), unused(), unused(), unused(), unused(), unused()),
        )
        // The progress callback is ignored; the pull has to report true for the rest of the checks
        // to mean anything.
        assertTrue(pull.pullFacetFlowsInternal(biz) { _, _, _, _, _, _ -> })

        // The group lives in the category table as its root row, which the pull must not prune.
        assertEquals(listOf("Drinks"), local.getFacetFlowsByBusinessId(biz).data().map { it.name })
        // Root rows are dropped before comparing, so this asserts that exactly the one child
        // category, "Hot drinks", survived the pull.
        assertEquals(
            listOf("Hot drinks"),
            local.getCategoriesByFlowId("f1").data().filterNot { it.isFlowRoot }.map { it.categoryName },
        )
    }
}
