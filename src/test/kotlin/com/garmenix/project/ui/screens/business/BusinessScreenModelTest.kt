/*
 * Exercises BusinessScreenModel with every collaborator except NetworkMonitor replaced by a
 * reflective proxy. Each proxy appends the method name and arguments to calls and answers by name.
 * Setup runs setMainAndGoOffline, so the model works on a test Main dispatcher with no connection.
 * The switching test checks both the resulting state and the logged repository and preference
 * calls. The offline test checks that creation is refused with an error message and that
 * createRemote never appears in the log.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.BusinessEmailVerificationRepository
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.utils.DataResult
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest

@OptIn(ExperimentalCoroutinesApi::class)
class BusinessScreenModelTest {
    private val shopA = BusinessDomain(businessId = "b1", name = "Shop A", ownerId = "owner", inventoryId = "inv1")
    private val shopB = BusinessDomain(businessId = "b2", name = "Shop B", ownerId = "owner", inventoryId = "inv2")

    /** Calls by method name, with their arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** A stand-in that records each call and answers from [answer]; unknown calls return Unit. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            // Answers depend on the method name only, so all overloads of one name get the same
            // answer. The args value is null for methods without parameters, hence the empty list.
            answer(method.name)
        } as T

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * The fetch gateway has no local businesses but returns shopA and shopB remotely, and
     * observeBusiness streams shopB. Preference reads stream null, and getCurrentUserId gives
     * "owner". businessLocal and the other businessRepository calls answer
     * DataResult.Success(true).
     */
    private fun model() = BusinessScreenModel(
        businessLocal = fake<BusinessLocalRepository> { DataResult.Success(true) },
        businessRepository = fake<BusinessRepository> { name ->
            if (name == "observeBusiness") flowOf(shopB) else DataResult.Success(true)
        },
        preferenceRepository = fake<PreferenceRepository> { name -> if (name.startsWith("read")) flowOf(null) else true },
        authenticationRepository = fake<AuthenticationRepository> { name -> if (name == "getCurrentUserId") "owner" else Unit },
        businessFetchGateway = fake<BusinessFetchGateway> { name ->
            when (name) {
                "getLocalBusinessesByOwner" -> emptyList<BusinessDomain>()
                "fetchRemoteBusinesses" -> DataResult.Success(listOf(shopA, shopB))
                else -> null
            }
        },
        mutationUseCase = fake<BusinessMutationUseCase>(),
        defaultServiceSeeder = fake<BusinessDefaultServiceSeeder>(),
        referralRepository = fake<ReferralRepository>(),
        emailVerificationRepository = fake<BusinessEmailVerificationRepository>(),
        mpesaRepository = fake<MpesaRepository>(),
        retryManager = fake<RetryManager>(),
        networkMonitor = NetworkMonitor(),
    )

    @Test
    fun `switching business activates it, stores the choice and observes it`() = runTest {
        val model = model()
        model.onAction(BusinessAction.GetAllBusinesses("owner"))
        // With no local rows, both ids can only come from fetchRemoteBusinesses, in its order.
        assertEquals(listOf("b1", "b2"), model.state.value.businesses.map { it.businessId })

        var switched = false
        // The assertions follow onAction with no waiting, so the switch, including this completion
        // lambda, has to finish within the call on the test dispatcher.
        model.onAction(BusinessAction.HandleSwitchingActiveBusiness(shopB) { switched = true })

        val state = model.state.value
        assertTrue(switched)
        assertEquals("b2", state.businessId)
        // Exactly one business ends Active: b2 is activated and b1 is set InActive.
        assertEquals(
            mapOf("b1" to BusinessStatus.InActive, "b2" to BusinessStatus.Active),
            state.businesses.associate { it.businessId to it.businessStatus },
        )
        assertTrue(calls.any { it.first == "saveBusinessId" && it.second.first() == "b2" })
        assertTrue(calls.any { it.first == "saveInventoryId" && it.second.first() == "inv2" })
        // single fails if the activation is logged zero times or more than once. The business is
        // its second argument, at index 1.
        val activation = calls.single { it.first == "activateBusinessAndDeactivateOthers" }
        assertEquals("b2", (activation.second[1] as BusinessDomain).businessId)
        // The owner's memberships and users are synced with "owner" as the first argument.
        assertTrue(calls.any { it.first == "syncOwnerMembershipsAndUsers" && it.second.first() == "owner" })
    }

    @Test
    fun `creating a business is refused offline and nothing is sent`() = runTest {
        val model = model()
        model.onAction(BusinessAction.CreateBusiness(BusinessDomain(name = "New shop", ownerId = "owner")))

        // With no connection the model sets exactly this message. The test also checks that no
        // fake ever received a createRemote call.
        assertEquals("Creating a business requires an internet connection", model.state.value.errorMessage)
        assertTrue(calls.none { it.first == "createRemote" })
    }
}
