/*
 * Signs owners up and in against a Supabase stub server and drives the device, team, referral and
 * feedback repositories through one client and token interceptor. Each instance starts its own
 * stub on a free port with a fresh temporary data directory, and the stub is stopped after each
 * test. Every test calls signedInOwner first, since the repositories act as the signed-in user of
 * client. A second client, as in the devices test, holds its own in-memory session for the same
 * owner.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.domain.models.ReferralApplyResult
import com.garmenix.project.domain.models.ReferralRejection
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSourceImpl
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

/** Devices, team, referrals and feedback of a signed-in owner, through the remote repositories against the Supabase stand-in. */
class OwnerRemoteStubTest {
    /**
     * Port 0 lets the system pick a free port; stub.url then carries the port chosen, and every
     * client below points at it.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    private val interceptor = SupabaseTokenInterceptorImpl(client)
    private val accounts = stubAccounts(client, stub.url)
    private val businesses = BusinessRepositoryImpl(BusinessStorageImpl(client, interceptor), NetworkMonitor())

    @AfterTest
    fun stop() = stub.stop()

    /** Signs up an owner with a first business, signs them in, and returns that business. */
    private suspend fun signedInOwner(email: String, shop: String): BusinessDomain {
        accounts.signUp(BusinessDomain(name = shop, contactEmail = email), "secret-123", null).data()
        accounts.signIn(email, "secret-123").data()
        // The owner has exactly one business right after sign-up, so single() fails the test if
        // sign-up made none or several.
        val businessId = businesses.getAllBusinesses(accounts.getCurrentUserId()!!).data().single().businessId
        // The listing supplies only the id; the business record returned comes from
        // getBusinessUsers, and the referral test reads its referralCode.
        return businesses.getBusinessUsers(businessId).data()
    }

    @Test
    fun `signing out the other devices leaves only this one signed in`() = runBlocking {
        signedInOwner("owner@example.com", "Mama Mboga")
        // A second client with its own session, signed in as the same owner, serves as the second
        // device.
        val till = stubSupabaseClient(stub.url)
        stubAccounts(till, stub.url).signIn("owner@example.com", "secret-123").data()
        val laptopDevices = DeviceSessionRepositoryImpl(DeviceSessionNetworkDataSourceImpl(client, interceptor))
        val tillDevices = DeviceSessionRepositoryImpl(DeviceSessionNetworkDataSourceImpl(till, SupabaseTokenInterceptorImpl(till)))
        assertEquals(DeviceSessionStatus.ACTIVE, laptopDevices.registerDevice("d1", "Laptop", "desktop", "1.0.0", null, null))
        assertEquals(DeviceSessionStatus.ACTIVE, tillDevices.registerDevice("d2", "Till", "desktop", "1.0.0", null, null))
        // Names are sorted so the check does not depend on the order the server returns rows in;
        // only the device of the asking client is marked current.
        assertEquals(listOf("Laptop" to true, "Till" to false), laptopDevices.fetchMyDevices().data().map { it.deviceName to it.isCurrent }.sortedBy { it.first })

        // There is one other device, the till, so the count of devices signed out is 1.
        assertEquals(1, laptopDevices.signOutOtherDevices().data())

        assertEquals(listOf("Laptop"), laptopDevices.fetchMyDevices().data().map { it.deviceName })
    }

    @Test
    fun `the only owner can't leave the business`() = runBlocking {
        val shop = signedInOwner("owner@example.com", "Mama Mboga")
        val team = TeamMembershipRepositoryImpl(TeamMembershipNetworkDataSourceImpl(client, interceptor))

        // The sole owner asks to leave; the result must be an error, and the business must still
        // be listed for them afterwards.
        val left = team.leaveBusiness(shop.businessId, accounts.getCurrentUserId()!!)

        assertEquals(DataResult.Error("You're the only owner. Make someone else an owner before you leave."), left)
        assertEquals(listOf(shop.businessId), businesses.getAllBusinesses(accounts.getCurrentUserId()!!).data().map { it.businessId })
    }

    @Test
    fun `a referral code given at sign-up is listed for the referrer, who can't use it on their own business`() = runBlocking {
        val referrer = signedInOwner("amina@example.com", "Amina Duka")
        val code = referrer.referralCode!!
        val referrals = ReferralRepositoryImpl(ReferralNetworkDataSourceImpl(client, interceptor), NetworkMonitor())
        // Using one's own code on one's own business is rejected with OWN_CODE, before any other
        // account exists.
        assertEquals(ReferralApplyResult.Rejected(ReferralRejection.OWN_CODE), referrals.applyCode(referrer.businessId, code))
        accounts.signOut()

        // The new account passes the referrer's code as the third argument, which the other
        // sign-ups leave null.
        val welcome = accounts.signUp(BusinessDomain(name = "Baraka Hardware", contactEmail = "baraka@example.com"), "secret-456", code).data()

        assertTrue(welcome.message.endsWith("free trial has started."), welcome.message)
        assertEquals(listOf("Baraka Hardware"), referrals.fetchSummary(referrer.businessId).data().referrals.map { it.referredName })
    }

    @Test
    fun `feedback is stored for the signed-in user's business and refused once signed out`() = runBlocking {
        val shop = signedInOwner("owner@example.com", "Mama Mboga")
        // The business chosen on this device, as the preferences hold it.
        val preferences = Proxy.newProxyInstance(PreferenceRepository::class.java.classLoader, arrayOf(PreferenceRepository::class.java)) { _, method, _ ->
            if (method.name == "readBusinessId") flowOf(shop.businessId) else null
        } as PreferenceRepository
        val feedback = FeedbackRepositoryImpl(FeedbackStorageImpl(client, interceptor), AuthClientImpl(client, stub.url, "stand-in-anon-key"), preferences)

        assertEquals(DataResult.Success(Unit), feedback.submitFeedback("IDEA", "Add M-Pesa statements", 5))
        accounts.signOut()
        // After sign-out the same submission path is refused with this message.
        assertEquals(DataResult.Error("Your account or business could not be identified"), feedback.submitFeedback("IDEA", "Again", 4))

        // Read straight from the stub's store: only the first message was written, under the
        // chosen business, and the refused one left no row.
        val stored = stub.store.rows("feedback_submissions").map { it["message"]?.jsonPrimitive?.content to it["business_id"]?.jsonPrimitive?.content }
        assertEquals(listOf<Pair<String?, String?>>("Add M-Pesa statements" to shop.businessId), stored)
    }
}
