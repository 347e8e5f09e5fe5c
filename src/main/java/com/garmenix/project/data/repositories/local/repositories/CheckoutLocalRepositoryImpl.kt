package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.data.repositories.local.PaymentPersistRule
import com.garmenix.project.data.repositories.local.ReturnRecordWriter
import com.garmenix.project.data.repositories.local.ReturnRejectedException
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.repositories.sqldelight.CheckoutLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.ExchangeSettlementCalculator
import com.garmenix.project.domain.utils.OutstandingExchange
import com.garmenix.project.domain.utils.StartedExchangeCredit
import com.garmenix.project.domain.utils.withCreditHolderName
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * This counts total attempts, so 3 means the first try plus two repeats.
 */
private const val MAX_BUSY_ATTEMPTS = 3

/**
 * Where a checkout becomes durable: the order, its edited items, and its
 * payments commit on one transaction.
 *
 * The result comes back as a [DataResult] instead of an exception, carrying
 * the failure message for the caller to show.
 */
class CheckoutLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : CheckoutLocalRepository {

    private val database = Database(driverFactory)

    override suspend fun saveOrderWithItemsAndPayments(
        order: OrderDomain,
        removedItemIds: Set<String>,
    ): DataResult<Boolean> {
        // A busy or locked local DB is retried with a doubling delay, up to
        // three attempts, before the error is returned.
        var attempt = 0
        var delayMs = 50L
        while (true) {
            val result = writeOnce(order, removedItemIds)
            // A busy database is recognised only by its message text. An error whose message lacks
            // these phrases is never retried.
            val busy = result is DataResult.Error &&
                (result.message.orEmpty().contains("SQLITE_BUSY", ignoreCase = true) ||
                    result.message.orEmpty().contains("database is locked", ignoreCase = true))

            // Only the first two busy failures are retried, so at most three writes run, with 50
            // ms and then 100 ms waits between them. Any other error, or a third busy failure, is
            // returned as is.
            if (!busy || attempt == 2) return result
            delay(delayMs)
            delayMs *= 2
            attempt++
        }
    }

    private suspend fun writeOnce(
        order: OrderDomain,
        removedItemIds: Set<String>,
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Serializes this write with other local DB writers.
            LocalDbWriteGate.withLock("CheckoutLocalRepositoryImpl.saveOrderWithItemsAndPayments", order.orderId) {
                database.dbQuery.transaction {
                    // For a completed order, carry the customer name captured
                    // on its pending exchange onto the order before it is
                    // written.
                    val settledName = if (order.status == OrderStatus.COMPLETED) {
                        database.dbQuery.getPendingExchange(order.orderId)
                            .executeAsOneOrNull()?.customerName
                    } else null
                    val withExchangeName = order.withCreditHolderName(settledName)

                    // Every save writes the order as unsynced, whatever flag it carried before.
                    database.dbQuery.insertOrder(withExchangeName.toLocal().copy(is_synced = 0L))

                    // Delete only the items the cashier explicitly removed and
                    // that are not in the incoming list, so items the list
                    // does not carry are left untouched.
                    val incomingItemIds = order.items.map { it.id }.toSet()
                    // An ID that is both removed and still in the incoming list is kept, because
                    // that item is written again below.
                    removedItemIds
                        .filter { it !in incomingItemIds }
                        .forEach { database.dbQuery.deleteOrderItem(it) }

                    order.items.forEach { orderItem ->
                        database.dbQuery.insertOrderItem(orderItem.toLocal(false))
                    }

                    // A payment is only written when [PaymentPersistRule]
                    // allows it to replace the stored one.
                    order.payment.filterNotNull().forEach { payment ->
                        val existing = database.dbQuery.getPaymentById(payment.paymentId)
                            .executeAsOneOrNull()?.toDomain()
                        if (PaymentPersistRule.shouldPersist(existing, payment)) {
                            database.dbQuery.insertPayment(payment.toLocal(false))
                        }
                    }

                    if (order.status == OrderStatus.COMPLETED) {
                        // Settlement runs last, after the order, items and payments are written,
                        // inside the same transaction. An exception thrown here rolls back the
                        // whole save, except a rejected return, which is caught below.
                        settlePendingExchange(order)
                    }
                }
            }

            DataResult.Success(true)
        } catch (e: CancellationException) {
            // Cancellation must propagate rather than become an error result.
            throw e
        } catch (e: Exception) {
            // A failed transaction rolls back all its writes. An exception with no message still
            // gives a non-null text.
            DataResult.Error(e.message ?: "Could not save the order")
        }
    }

    /**
     * Rebuilds a pending exchange for [order] from the synced local return,
     * ledger and payment rows when no pending record is stored. Returns null
     * when there is nothing to rebuild, or when the order does not carry the
     * exchange credit payment.
     */
    private fun exchangeFromSyncedRecords(order: OrderDomain): PendingExchangeDomain? {
        val db = database.dbQuery
        val returns = db.getOrderReturnsByExchangeOrderId(order.orderId)
            .executeAsList()
            .map { entity ->
                entity.toDomain(
                    db.getOrderReturnLinesByReturnId(entity.id)
                        .executeAsList()
                        .map { it.toDomain() }
                )
            }
        if (returns.isEmpty()) return null

        val ledger = db.getCreditLedgerForExchangeOrder(order.orderId).executeAsList()
            .map { it.toDomain() }

        // Stored payments of this order that the incoming order does not carry.
        val exchangeTender = db.getPaymentsByOrderId(order.orderId)
            .executeAsList()
            .map { it.toDomain() }
            .filterNot { saved -> order.payment.any { it?.paymentId == saved.paymentId } }

        val rebuilt = OutstandingExchange.rebuild(
            order.orderId,
            order.status,
            returns,
            ledger,
            exchangeTender,
            false,
        ) ?: return null

        val creditPaymentId = ExchangeSettlementCalculator.creditPaymentId(rebuilt.returnDraft.id)
        // Without the credit payment in the incoming order, nothing is rebuilt. The settlement
        // then does nothing, and the order still saves.
        if (order.payment.none { it?.paymentId == creditPaymentId }) {
            Logger.logError(
                "CheckoutLocalRepositoryImpl: exchange order ${order.orderId} completed without its " +
                    "${rebuilt.credit} exchange credit from ${rebuilt.sourceOrderId}"
            )
            return null
        }

        return rebuilt
    }

    /**
     * Settles an in-flight exchange now that its replacement order is being
     * paid for. Runs inside the same transaction as the order it settles.
     *
     * No pending record and nothing recoverable from synced rows means there
     * was no exchange on this order, and nothing is done.
     */
    private fun settlePendingExchange(order: OrderDomain) {
        val db = database.dbQuery

        // A stored pending record takes precedence. Synced rows are rebuilt only when no record
        // exists.
        val pending = db.getPendingExchange(order.orderId).executeAsOneOrNull()?.toDomain()
            ?: exchangeFromSyncedRecords(order)
            ?: return

        // A return already on record is settled as a started exchange.
        if (db.getOrderReturnById(pending.returnDraft.id).executeAsOneOrNull() != null) {
            settleStartedExchange(order, pending)
            return
        }

        val settled = ExchangeSettlementCalculator.settle(
            pending,
            order.totalAmount,
            OraClock.now(),
        )

        // A rejected return keeps the pending record so it can be settled later.
        try {
            // When the return is rejected, the credit payment is not written and the pending
            // record stays. The order itself still commits and the save reports success.
            ReturnRecordWriter(db).write(settled.orderReturn)
        } catch (e: ReturnRejectedException) {
            Logger.logError(
                "CheckoutLocalRepositoryImpl: exchange for ${order.orderId} kept pending: ${e.message}",
                e,
            )
            return
        }

        settled.creditPayment?.let { credit ->
            if (order.payment.filterNotNull().none { it.paymentId == credit.paymentId }) {
                db.insertPayment(credit.toLocal(false))
            }
        }

        // The pending record is dropped only after the return is written, so a rejected return
        // never loses it.
        db.deletePendingExchange(order.orderId)
    }

    /**
     * Settles an exchange whose return is already recorded: writes its credit
     * ledger entries and credit payment, then drops the pending record.
     */
    private fun settleStartedExchange(order: OrderDomain, pending: PendingExchangeDomain) {
        val db = database.dbQuery
        val issued = StartedExchangeCredit.settle(
            pending,
            order.totalAmount,
            order.userId,
            order.linkedCustomerId,
            OraClock.now(),
        )
        // Ledger entries are inserted for every issued entry, with no check against the stored
        // ones.
        issued.ledger.forEach { db.insertCreditLedgerEntry(it.toLocal(false)) }
        issued.creditPayment?.let { payment ->
            if (order.payment.filterNotNull().none { it.paymentId == payment.paymentId }) {
                db.insertPayment(payment.toLocal(false))
            }
        }
        db.deletePendingExchange(order.orderId)
    }
}
