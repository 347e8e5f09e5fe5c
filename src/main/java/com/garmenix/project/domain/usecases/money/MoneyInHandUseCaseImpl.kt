/*
 * Builds a live money-in-hand snapshot for one business by merging seven repository streams.
 * Orders, returns, credit ledger and history window are first merged into one MoneySideSources
 * stream. That stream is then combined with payments, expenses, cash counts and cash movements.
 * Every emission hands the latest values to MoneyInHandCalculator.compute, together with today's
 * date and the system time zone.
 */
package com.garmenix.project.domain.usecases.money

import com.garmenix.project.domain.repositories.sqldelight.CashLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExpenseLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.HistoryWindowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.utils.PeriodResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.datetime.TimeZone

/**
 * Composes the raw streams into a [MoneyInHandSnapshot] and delegates the
 * computation to [MoneyInHandCalculator]. We only supply "today" + its
 * time zone.
 */
class MoneyInHandUseCaseImpl(
    private val paymentLocal: PaymentLocalRepository,
    private val expenseLocal: ExpenseLocalRepository,
    private val cashLocal: CashLocalRepository,
    private val orderLocal: OrderLocalRepository,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val creditLedgerLocal: CreditLedgerLocalRepository,
    private val historyWindowLocal: HistoryWindowLocalRepository,
) : MoneyInHandUseCase {
    /**
     * The returned flow is cold, so no repository is observed until it is collected. Because of
     * how combine works, it emits nothing until every source has emitted at least once.
     */
    override fun observe(businessId: String): Flow<MoneyInHandSnapshot> {
        // The side sources (orders, returns, credit ledger, history window)
        // are combined as a unit, since combine takes at most five flows.
        val sideInputs = combine(
            orderLocal.observeOrdersByBusinessId(businessId),
            orderReturnLocal.observeReturnsByBusinessId(businessId),
            creditLedgerLocal.observeLedger(businessId),
            historyWindowLocal.observeWindow(businessId),
        ) { orders, returns, ledger, window -> MoneySideSources(orders, returns, ledger, window) }

        // The lambda reruns whenever any of the five inputs emits, using the latest value of each.
        // In userByOrderId, a repeated orderId keeps the last order's userId, and an unknown
        // orderId makes cashierFor return null.
        return combine(
            paymentLocal.observePaymentsByBusinessId(businessId),
            expenseLocal.observeExpensesByBusinessId(businessId),
            cashLocal.observeCounts(businessId),
            cashLocal.observeMovements(businessId),
            sideInputs,
        ) { payments, expenses, counts, moves, side ->
            val userByOrderId = side.orders.associate { it.orderId to it.userId }
            // The zone is read on each emission, so a changed system zone only applies after the
            // next input change.
            val tz = TimeZone.currentSystemDefault()

            // Today is fixed at emission time; after midnight the snapshot keeps the old day until
            // some input emits.
            val sinceDate = PeriodResolver.today(tz)
            // Only a window that carries a balance is passed to the calculator.
            val trustedImport = side.window?.takeIf { it.carriesBalance }

            // The cashierFor closure reads the map built for this emission only.
            MoneyInHandCalculator.compute(
                payments = payments,
                expenses = expenses,
                counts = counts,
                movements = moves,
                today = sinceDate,
                timeZone = tz,
                cashierFor = { orderId -> userByOrderId[orderId] },
                refunds = side.returns,
                creditPaybacks = side.ledger,
                broughtForward = trustedImport,
            )
        }
    }
}
