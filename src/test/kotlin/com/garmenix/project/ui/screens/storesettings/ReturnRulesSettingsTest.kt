/*
 * Checks the return-rules part of the store settings model: clamping of edits, the unsaved-changes
 * flag, refusal of an empty selected-product list, and what gets saved and pushed. Every
 * collaborator is a Proxy fake that appends each call's method name and arguments to one shared
 * list. A test can therefore check both whether a method ran and the order of calls across
 * different fakes. The use case supplies the saved policy below, and model() loads business b1
 * before any test touches the draft.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.ReturnPolicySource
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnPolicyLocalRepository
import com.garmenix.project.domain.usecases.ReturnPolicyDataUseCase
import com.garmenix.project.domain.utils.DataResult
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

@OptIn(ExperimentalCoroutinesApi::class)
class ReturnRulesSettingsTest {
    /** Calls by method name, with their arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * Records the call, then answers by method name alone. The default answer is Unit for every
     * method.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            answer(method.name)
        } as T

    /**
     * The assertions read state right after each onAction. They rely on work started on Main
     * running eagerly on this unconfined dispatcher.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * The stored policy has mode ALL and one product. The third test checks that this product set
     * survives a save outside selected mode.
     */
    private val saved = ReturnPolicyDomain(businessId = "b1", mode = ReturnPolicyMode.ALL, productIds = setOf("p1"))

    /**
     * Every call on the use case returns one flow of the saved policy with an empty list, and the
     * local repository answers every call with Success(Unit). Load("b1", null) runs before the
     * model is returned.
     */
    private fun model() = StoreSettingsScreenModel(
        returnPolicyData = fake<ReturnPolicyDataUseCase> { flowOf(ReturnPolicySource(saved, emptyList())) },
        returnPolicyLocal = fake<ReturnPolicyLocalRepository> { DataResult.Success(Unit) },
        preferenceRepository = fake<PreferenceRepository> { flowOf(false) },
        backgroundSyncManager = fake<BackgroundSyncManager> { null },
    ).also { it.onAction(StoreSettingsAction.Load("b1", null)) }

    @Test
    fun `rule edits are clamped and undoing them clears the unsaved flag`() {
        val model = model()
        // 400 days is above the bound of 365 and -50 is below the bound of 0, as the assertions
        // below show.
        model.onAction(StoreSettingsAction.SetReturnWindowDays(400))
        model.onAction(StoreSettingsAction.SetApprovalLimit(DomainPredefinedRole.STAFF, -50.0))
        val draft = model.state.value.rulesDraft
        assertEquals(365, draft.returnWindowDays)
        // Approval limits are keyed by the role's name string, not the enum value.
        assertEquals(0.0, draft.approvalLimits[DomainPredefinedRole.STAFF.name])
        assertTrue(model.state.value.hasReturnChanges)

        model.onAction(StoreSettingsAction.DiscardReturnChanges)
        assertFalse(model.state.value.hasReturnChanges)
        // Discarding resets the draft to the saved policy's window, whatever that default value
        // is.
        assertEquals(saved.returnWindowDays, model.state.value.rulesDraft.returnWindowDays)
    }

    @Test
    fun `selected mode with no product is refused before anything is stored`() {
        val model = model()
        model.onAction(StoreSettingsAction.SetReturnMode(ReturnPolicyMode.SELECTED))
        // SELECTED mode with the product set cleared is the combination a save must refuse.
        model.onAction(StoreSettingsAction.ClearReturnProducts)
        model.onAction(StoreSettingsAction.SaveReturnPolicy("u1"))

        // No savePolicyUnsynced call means the save was stopped before the local repository was
        // reached.
        assertTrue(calls.none { it.first == "savePolicyUnsynced" })
        assertIs<StoreSettingsEvent.ShowSnackbar>(model.state.value.event)
    }

    @Test
    fun `saving takes the rules from the draft, keeps the stored products outside selected mode, then pushes`() {
        val model = model()
        model.onAction(StoreSettingsAction.SetReturnWindowDays(14))
        model.onAction(StoreSettingsAction.SaveReturnPolicy("u1"))

        // single() also proves the policy was written exactly once, and the policy is that call's
        // first argument.
        val policy = calls.single { it.first == "savePolicyUnsynced" }.second.first() as ReturnPolicyDomain
        assertEquals(14, policy.returnWindowDays)
        assertEquals(ReturnPolicyMode.ALL, policy.mode)
        // Mode ALL keeps the stored product set {p1} rather than clearing it.
        assertEquals(setOf("p1"), policy.productIds)
        assertEquals("u1", policy.updatedBy)
        // The push is requested only after the local write in this run.
        assertTrue(calls.indexOfFirst { it.first == "requestPushNow" } > calls.indexOfFirst { it.first == "savePolicyUnsynced" })
        assertFalse(model.state.value.hasReturnChanges)
    }
}
