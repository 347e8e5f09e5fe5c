/*
 * Runs BusinessScreenModel against a locally started Supabase stub. An owner account is signed up
 * and signed in through stubAccounts. A second business is then created with the real remote
 * BusinessRepositoryImpl, the real mutation use case and an in-memory local database. The
 * remaining collaborators are proxies that answer null unless told otherwise. The result is read
 * three ways: the model's state, the businesses row held by the stub, and the local copy.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.InMemoryDriverFactory
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.BusinessLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

/** An owner creates a second store from the New store dialog, through BusinessScreenModel against the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class CreateAnotherBusinessStubTest {
    /**
     * Port 0 lets the stub take any free port, and the temporary directory keeps each run's data
     * apart. The client and accounts reach the stub through stub.url.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    private val tokens = SupabaseTokenInterceptorImpl(client)
    private val accounts = stubAccounts(client, stub.url, tokens)

    /** Answers [answer] by method name; unknown calls return null. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun stop() {
        // Main is reset before the stub stops, after every test.
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `the new store is saved at the backend under its owner with its own inventory id and listed as theirs`() = runBlocking {
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        val ownerId = assertNotNull(accounts.getCurrentUserId())
        // Creating a business is an online-only write.
        val online = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true }
        val local = BusinessLocalRepositoryImpl(InMemoryDriverFactory())
        // Two BusinessRepositoryImpl instances are built, each on its own BusinessStorageImpl, but
        // both share the same client, tokens and monitor.
        val model = BusinessScreenModel(
            businessLocal = local,
            businessRepository = BusinessRepositoryImpl(BusinessStorageImpl(client, tokens), online),
            preferenceRepository = fake<PreferenceRepository> { name -> if (name.startsWith("read")) flowOf(null) else Unit },
            authenticationRepository = accounts,
            businessFetchGateway = fake<BusinessFetchGateway>(),
            mutationUseCase = BusinessMutationUseCaseImpl(BusinessRepositoryImpl(BusinessStorageImpl(client, tokens), online)),
            defaultServiceSeeder = fake<BusinessDefaultServiceSeeder> { Unit },
            referralRepository = fake(),
            emailVerificationRepository = fake(),
            mpesaRepository = fake(),
            retryManager = fake(),
            networkMonitor = online,
        )

        val created = CompletableDeferred<Unit>()
        model.onAction(BusinessAction.CreateBusiness(BusinessDomain(name = "Duka Two", ownerId = ownerId), { created.complete(Unit) }, null))
        // Waits for success or error, so a failure reports its errorMessage through assertNotNull
        // instead of ending in a timeout.
        val shop = withTimeout(10_000) { model.state.first { it.newlyCreatedBusiness != null || it.errorMessage != null } }
        val newShop = assertNotNull(shop.newlyCreatedBusiness, shop.errorMessage)

        // The dialog's callback runs just after the state shows the new store.
        withTimeout(5_000) { created.await() }
        // The created business is marked as the owner's own membership.
        assertTrue(newShop.isOwnerMembership)
        // Finds the one stored row whose business_id matches, reading JSON values as their string
        // content.
        val row = stub.store.rows("businesses").single { it["business_id"]?.jsonPrimitive?.content == newShop.businessId }
        assertEquals(listOf("Duka Two", ownerId), listOf("name", "owner_id").map { row[it]?.jsonPrimitive?.content })
        // Its own inventory id, which the Dashboard loads the store's products by.
        assertTrue(newShop.inventoryId.orEmpty().matches(Regex("REG[0-9A-F]{8}")), newShop.inventoryId)
        assertEquals(newShop.inventoryId, row["inventory_id"]?.jsonPrimitive?.content)
        // The state's list holds exactly the new store and nothing else.
        assertEquals(listOf(newShop), shop.businesses)
        // The device keeps a readable copy of the new store.
        assertEquals("Duka Two", local.getBusinessById(newShop.businessId).data()?.name)
    }
}
