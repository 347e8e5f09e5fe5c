/*
 * Covers PIN rules at three levels. FieldValidationUseCase handles the format check and hash
 * verification. InventoryAdjustmentPinLockoutTrackerImpl keeps per-user failure counts in one
 * stored string. checkPin is called as the inventory PIN dialog calls it, against a
 * UserScreenModel. The tracker runs over a reflective PreferenceRepository proxy that keeps only
 * that string. The last test moves OraClock past the lock through a trusted time source, and
 * restores the clock and the main dispatcher in a finally block.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.userModel
import com.garmenix.project.ui.screens.composables.common.checkPin
import java.lang.reflect.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest

class PinChecksTest {
    private val validate = FieldValidationUseCase()

    @Test
    fun `a PIN must be four digits and only its own hash verifies`() {
        assertIs<DataResult.Error>(validate.setPin("123"))
        assertIs<DataResult.Error>(validate.setPin("12a4"))
        // setPin returns the hash as untyped data, so it is cast to String before being verified.
        val hash = assertIs<DataResult.Success<*>>(validate.setPin("4821")).data as String
        assertTrue(validate.verifyPin("4821", hash))
        assertFalse(validate.verifyPin("4822", hash))
        // A malformed entry never verifies, even against its own hash.
        assertFalse(validate.verifyPin("48211", validate.hashPin("48211")))
    }

    /** Only the stored failures list is kept; any other preference call fails the test. */
    private fun failuresStore(): PreferenceRepository {
        // This variable is captured by the proxy's handler, so a saved string lasts between calls
        // on the same proxy. Each call to failuresStore starts with its own empty store.
        var stored: String? = null
        return Proxy.newProxyInstance(
            PreferenceRepository::class.java.classLoader,
            arrayOf(PreferenceRepository::class.java),
        ) { _, method, args ->
            when (method.name) {
                "readInventoryAdjustmentPinFailures" -> flowOf(stored)
                "saveInventoryAdjustmentPinFailures" -> { stored = args[0] as String; true }
                else -> error("unexpected preference call ${method.name}")
            }
        } as PreferenceRepository
    }

    @Test
    fun `the third wrong PIN locks for five minutes and a clear lifts it`() = runTest {
        val tracker = InventoryAdjustmentPinLockoutTrackerImpl(failuresStore())
        val cashier = UserDomain(userId = "u1")
        val other = UserDomain(userId = "u2")
        // One failure is recorded for another user first, so the later checks can show that the
        // cashier's lock and clear leave that user's count alone.
        tracker.recordFailure(other, maxFailedAttempts = 3)
        assertEquals(1, tracker.recordFailure(cashier, maxFailedAttempts = 3).failedAttempts)
        // The second failure still has no lock, because the limit is three.
        assertNull(tracker.recordFailure(cashier, maxFailedAttempts = 3).lockedUntilEpochMs)
        // The third failure reaches maxFailedAttempts. The record gets a lock ending five minutes
        // ahead, checked as 290000 to 300000 ms to allow for elapsed time, and its count resets to
        // 0.
        val locked = tracker.recordFailure(cashier, maxFailedAttempts = 3)
        val until = assertNotNull(locked.lockedUntilEpochMs)
        assertTrue(until - System.currentTimeMillis() in 290_000L..300_000L)
        assertEquals(0, locked.failedAttempts)
        // Another user's count is kept when the list is rewritten.
        assertEquals(1, tracker.loadFailure(other).failedAttempts)
        // clearFailure lifts the lock for this user only; the other user's count of 1 is still
        // there afterwards.
        tracker.clearFailure(cashier)
        assertNull(tracker.loadFailure(cashier).lockedUntilEpochMs)
        assertEquals(1, tracker.loadFailure(other).failedAttempts)
    }

    @Test
    fun `at an inventory adjustment wrong PINs lock the user after the business's Failed Attempts until the lock ends`() = runBlocking {
        // The dispatcher is set inside the test, so this test's own finally block is what resets
        // it.
        setMainAndGoOffline()
        val users = userModel(NetworkMonitor(), pinLockoutTracker = InventoryAdjustmentPinLockoutTrackerImpl(failuresStore()))
        val cashier = UserDomain(userId = "u1", pin = validate.hashPin("4821"))
        // The limit of 2 comes from the business's auth settings passed into checkPin, not from
        // the tracker.
        val auth = AuthenticationUiState(authSettings = AuthSettingsDomain(maxFailedAttempts = 2))
        // What the inventory PIN gates' PinVerificationDialog does with the entered PIN.
        fun enter(pin: String) = checkPin(pin, cashier, validate, true, users.state.value, auth, users::onAction)
        try {
            assertFalse(enter("1111"))
            // A correct PIN after one failure is accepted and resets the count to 0, so the next
            // two failures start counting from scratch.
            assertTrue(enter("4821"))
            assertEquals(0, users.state.value.inventoryAdjustmentPinFailedAttempts)
            assertFalse(enter("1111"))
            // The second failure in a row reaches the limit of 2 and sets a lock end time in the
            // state.
            assertFalse(enter("2222"))
            assertNotNull(users.state.value.inventoryAdjustmentPinLockedUntilEpochMs)
            // The correct PIN is refused while the lock lasts.
            assertFalse(enter("4821"))
            val later = OraClock.now() + 6.minutes
            // The clock now reports a fixed time six minutes ahead, past the five-minute lock, so
            // the correct PIN is accepted again.
            OraClock.useTrustedSource { later }
            assertTrue(enter("4821"))
        } finally {
            // Passing null drops the trusted source, so later tests see the normal clock.
            OraClock.useTrustedSource { null }
            Dispatchers.resetMain()
        }
    }
}
