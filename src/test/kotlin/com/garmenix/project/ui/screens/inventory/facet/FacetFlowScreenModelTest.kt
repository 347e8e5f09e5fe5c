/*
 * Checks the screen model's rule for naming a new category group: the name is tidied before it is
 * stored, and a second group of the same facet type whose tidied name matches an existing one
 * without regard to case is refused. Every dependency except the network monitor is a proxy that
 * appends the method name and arguments to calls, so the test can see which writes the model
 * attempted. setUp moves Main to a test dispatcher and takes the device offline, and tearDown puts
 * Main back.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.usecases.CategoryUseCase
import com.garmenix.project.domain.utils.DataResult
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain

@OptIn(ExperimentalCoroutinesApi::class)
class FacetFlowScreenModelTest {
    /** Calls by method name, with their arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * Every method on one fake gets the same answer, because the answer depends only on the method
     * name. With the defaults, every mutation call returns Success(true) and every category query
     * returns an empty list.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            answer(method.name)
        } as T

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * A fresh model is built on each call, but all of its fakes record into the one calls list of
     * this test instance.
     */
    private fun model() = FacetFlowScreenModel(
        mutationUseCase = fake<FacetFlowMutationUseCase> { DataResult.Success(true) },
        facetFlowObserver = fake<FacetFlowObserver>(),
        categoryFetcher = fake<FacetFlowCategoryFetcher>(),
        categoryUseCase = fake<CategoryUseCase> { emptyList<Any>() },
        retryManager = fake<RetryManager>(),
        networkMonitor = NetworkMonitor(),
        backgroundSyncManager = fake<BackgroundSyncManager>(),
    )

    @Test
    fun `a new category group is stored under its tidied name and a same-named one is refused`() {
        val model = model()
        // The name has leading, trailing and doubled inner spaces and mixed case, to exercise the
        // tidying.
        model.onAction(FacetFlowAction.CreateFacetFlow(FacetFlowDomain(flowId = "f1", businessId = "b1", name = "  bLUE   jeans ")))

        // single fails unless createFlowLocal ran exactly once. "  bLUE   jeans " is stored as
        // "BLUE jeans": the edges are trimmed, the run of spaces becomes one space, and the first
        // letter is capitalised while the other letters are kept.
        val stored = calls.single { it.first == "createFlowLocal" }.second.first() as FacetFlowDomain
        assertEquals("BLUE jeans", stored.name)
        // The model adds the group to its own state and selects it without reading it back from
        // storage.
        assertEquals(listOf("BLUE jeans"), model.state.value.facetFlows.map { it.name })
        assertEquals("f1", model.state.value.selectedFlow?.flowId)

        // Same name once tidied and lower-cased, same facet type: nothing is written.
        model.onAction(FacetFlowAction.CreateFacetFlow(FacetFlowDomain(flowId = "f2", businessId = "b1", name = "blue jeans")))
        // "blue jeans" matches "BLUE jeans" once lower-cased, so the count stays at 1 and an error
        // is shown instead.
        assertEquals(1, calls.count { it.first == "createFlowLocal" })
        assertNotNull(model.state.value.error)

        // Another facet type may reuse the name.
        model.onAction(FacetFlowAction.CreateFacetFlow(FacetFlowDomain(flowId = "f3", businessId = "b1", name = "Blue jeans", facetType = FacetType.EXPENSE)))
        // The third group has the same tidied name but the EXPENSE type, so a second write
        // happens.
        assertEquals(2, calls.count { it.first == "createFlowLocal" })
    }
}
