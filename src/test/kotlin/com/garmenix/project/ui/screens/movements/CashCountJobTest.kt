/*
 * Runs the movements screen model against the local cash and expense stores, with
 * MoneyInHandUseCaseImpl computing the money snapshot from them. The test starts the screen as the
 * owner, saves two cash counts and one deposit. After each action it waits for a loaded state that
 * shows the change, then checks tracked cash, the count difference and the MPESA balance.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.background.BackgroundSyncState
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.repositories.CashLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExpenseLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.PendingUploadsLocalRepositoryImpl
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCaseImpl
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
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

@OptIn(ExperimentalCoroutinesApi::class)
class CashCountJobTest : LocalDatabaseTest() {
    /** Sync state is idle; other streams are empty (the history window is unset). */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            when {
                // Branch order matters: observeWindow is matched before the generic observe
                // prefix, otherwise it would get an empty list instead of a null window.
                method.name == "getSyncState" -> MutableStateFlow(BackgroundSyncState())
                method.name == "observeWindow" -> flowOf(null)
                method.name.startsWith("observe") -> flowOf(emptyList<Any>())
                else -> null
            }
        } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `the first count becomes the tracked cash, a later short count is flagged and a deposit adds to cash`() = runBlocking {
        val cash = CashLocalRepositoryImpl(factory)
        val expenses = ExpenseLocalRepositoryImpl(factory)
        val money = MoneyInHandUseCaseImpl(fake(), expenses, cash, fake(), fake(), fake(), fake())
        val model = MovementsScreenModel(
            money, cash, expenses, fake(), RealtimeSyncBridge(fake(), fake(), fake(), fake(), fake()), PendingUploadsLocalRepositoryImpl(factory),
        )
        // Waits up to 5 seconds for the first loaded state whose snapshot passes check, and
        // returns that snapshot.
        suspend fun snapshotWhere(check: (MoneyInHandSnapshot) -> Boolean) =
            withTimeout(5_000) { model.state.first { it.loaded && check(it.snapshot) } }.snapshot

        model.onAction(MovementsAction.Start(biz, "owner", isOwner = true, filter = MovementsFilter.ALL))
        // Before any count there is already a baseline, with cash at 0.
        assertEquals(0.0, snapshotWhere { it.hasBaseline }.cash)

        // The first count is sent with its surplus as the opening float.
        model.onAction(MovementsAction.SaveCount(1200.0, 0.0, "", emptyMap(), recordDifferenceAsDeposit = true))
        // Counting 1200 against 0, with the surplus recorded as a deposit, leaves tracked cash at
        // 1200 and a difference of 0.
        val counted = snapshotWhere { it.lastCount != null }
        assertEquals(1200.0, counted.cash)
        assertEquals(0.0, counted.lastCount!!.difference)

        // Counting 1150 with 1200 passed in and no deposit flags a shortfall of 1150 - 1200 = -50,
        // while tracked cash stays at 1200.
        model.onAction(MovementsAction.SaveCount(1150.0, 1200.0, "", emptyMap(), recordDifferenceAsDeposit = false))
        val short = snapshotWhere { it.lastCount?.count?.countedAmount == 1150.0 }
        assertEquals(-50.0, short.lastCount!!.difference)
        assertEquals(1200.0, short.cash)

        // A deposit of 300 to the MPESA account raises that balance to 300 and leaves cash at
        // 1200.
        model.onAction(MovementsAction.SaveMove(MoneyMoveDraft(CashMovementKind.DEPOSIT, null, MoneyAccount.MPESA, 300.0, "", "QWE123", 0.0)))
        assertEquals(1200.0 to 300.0, snapshotWhere { it.mpesa > 0.0 }.let { it.cash to it.mpesa })
    }
}
