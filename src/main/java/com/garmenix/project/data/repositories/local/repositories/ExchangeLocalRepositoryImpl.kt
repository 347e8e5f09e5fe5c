/*
 * Keeps the local record of an in-progress exchange: one pending draft row per exchange order,
 * tied to a return record, credit ledger entries and payments. Reads pass through withReturnState,
 * which adds whether the draft's return row exists. Observers retry failed reads; when no draft is
 * stored, they adopt one rebuilt from recorded return, ledger and payment rows. startExchange,
 * undoExchange, cancelExchange and setLeftoverChoice go through write, which takes
 * LocalDbWriteGate's lock keyed by order id on Dispatchers.Default, turns failures into
 * DataResult.Error and rethrows cancellation. startExchange saves the order and its started return
 * before storing the draft; undoExchange and cancelExchange act on that stored draft and then
 * delete it.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.data.repositories.local.ReturnRecordWriter
import com.garmenix.project.database.PendingExchangeEntity
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.OutstandingExchange
import com.garmenix.project.domain.utils.StartedExchangeCredit
import com.garmenix.project.domain.utils.realCustomerName
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.withContext

/**
 * retryWhen counts attempts from 0, so a failed read is retried on attempts 0 through 3, which is
 * at most four retries before giving up.
 */
private const val READ_RETRIES = 4L
private const val READ_RETRY_DELAY_MS = 500L

/**
 * SQLDelight-backed implementation of [ExchangeLocalRepository]
 */
class ExchangeLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory,
) : ExchangeLocalRepository {

    private val database = Database(driverFactory)

    /**
     * A getter, so each use reads database.dbQuery again instead of holding a copy.
     */
    private val queries get() = database.dbQuery

    /** Attach the live "has the return record been written?" flag to a row. */
    private fun PendingExchangeEntity.withReturnState(): PendingExchangeDomain {
        val draft = toDomain()
        // returnRecorded is not taken from the stored row. It is recomputed on every conversion by
        // looking up the draft's return id, so it reflects the return table at the moment of
        // reading.
        return draft.copy(
            returnRecorded = queries.getOrderReturnById(draft.returnDraft.id).executeAsOneOrNull() != null,
        )
    }

    /** Read the open draft for [orderId], or null. */
    override suspend fun getPendingExchange(orderId: String): PendingExchangeDomain? =
        withContext(Dispatchers.Default) {
            try {
                queries.getPendingExchange(orderId).executeAsOneOrNull()?.withReturnState()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any failure other than cancellation is reported as null, the same answer as a
                // missing row, so callers cannot tell the two apart.
                null
            }
        }

    /**
     * Emits the draft each time the query re-runs after a table change, re-checking the return row
     * through withReturnState on each emission.
     */
    override fun observePendingExchange(orderId: String): Flow<PendingExchangeDomain?> =
        queries.getPendingExchange(orderId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.withReturnState() }
            .retryWhen { cause, attempt ->
                if (cause is CancellationException || attempt >= READ_RETRIES) false
                else {
                    Logger.logError("ExchangeLocalRepositoryImpl: reading pending exchange for $orderId failed, retrying", cause)
                    // Linear backoff: attempt 0 waits 500 ms, attempt 1 waits 1000 ms, and attempt
                    // 3 waits 2000 ms.
                    delay(READ_RETRY_DELAY_MS * (attempt + 1))
                    true
                }
            }
            .catch { cause ->
                // A read that still fails is treated as "no draft".
                Logger.logError("ExchangeLocalRepositoryImpl: pending exchange for $orderId unreadable", cause)
                // After the retries run out, null is emitted once and the flow completes, so no
                // later change for this order reaches the collector.
                emit(null)
            }

    /** Observe the pending exchange for [orderId]. When there is no draft, fall back to
     * adopting one from the recorded returns; re-checked whenever those returns change. */
    override fun observeExchangeForOrder(orderId: String): Flow<PendingExchangeDomain?> =
        combine(
            observePendingExchange(orderId),
            queries.getOrderReturnsByExchangeOrderId(orderId).asFlow().mapToList(Dispatchers.Default),
        ) { pending, _ ->
            pending ?: adoptOutstandingExchange(orderId)
        }.distinctUntilChanged()

    /** Adopt the open return already recorded on [orderId] as the pending exchange. */
    override suspend fun adoptOutstandingExchange(orderId: String): PendingExchangeDomain? = withContext(Dispatchers.Default) {
        try {
            // The lock and transaction keep the check and the insert together: if a draft already
            // exists once the lock is held, it is returned instead of being rebuilt.
            LocalDbWriteGate.withLock("ExchangeLocalRepositoryImpl.adoptOutstandingExchange", orderId) {
                queries.transactionWithResult {
                    queries.getPendingExchange(orderId).executeAsOneOrNull()?.let {
                        return@transactionWithResult it.withReturnState()
                    }
                    // Each return row is joined with its own lines, using one extra query per
                    // return.
                    val returns = queries.getOrderReturnsByExchangeOrderId(orderId)
                        .executeAsList()
                        .map { row ->
                            row.toDomain(
                                queries.getOrderReturnLinesByReturnId(row.id).executeAsList().map { it.toDomain() },
                            )
                        }
                    // rebuild decides whether anything is still outstanding. A null result leaves
                    // the transaction with nothing written and null returned.
                    val rebuilt = OutstandingExchange.rebuild(
                        exchangeOrderId = orderId,
                        exchangeOrderStatus = queries.getOrderById(orderId).executeAsOneOrNull()?.toDomain()?.status,
                        returns = returns,
                        ledger = queries.getCreditLedgerForExchangeOrder(orderId).executeAsList().map { it.toDomain() },
                        payments = queries.getPaymentsByOrderId(orderId).executeAsList().map { it.toDomain() },
                    ) ?: return@transactionWithResult null
                    // Storing the rebuilt draft lets later reads find it directly, without
                    // rebuilding.
                    queries.upsertPendingExchange(rebuilt.toLocal())
                    Logger.log("ExchangeLocalRepositoryImpl: adopted exchange ${rebuilt.returnDraft.id} for $orderId from synced records", "Exchange")
                    rebuilt
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.logError("ExchangeLocalRepositoryImpl: couldn't adopt exchange for $orderId", e)
            // Lock, transaction or query failures are logged and become null, the same result as
            // having nothing to adopt.
            null
        }
    }

    /** In one transaction: save the exchange order, record the started return, store
     * the draft and name the source order. */
    override suspend fun startExchange(
        pending: PendingExchangeDomain,
        exchangeOrder: OrderDomain,
    ): DataResult<Unit> = write("startExchange", pending.orderId) {
        // All four steps share one transaction. If any of them throws, such as the return writer
        // rejecting the return, the order insert is rolled back as well and write returns Error.
        queries.transaction {
            // Stored locally as not yet synced.
            queries.insertOrder(exchangeOrder.toLocal().copy(is_synced = 0L))
            // The return is written before the draft is stored, so returnRecorded reads true once
            // the draft comes back through withReturnState.
            ReturnRecordWriter(queries).write(
                StartedExchangeCredit.startedReturn(pending, exchangeOrder.linkedCustomerId),
                pending.customerName,
            )
            queries.upsertPendingExchange(pending.toLocal())
            // Runs last, inside the same transaction, and only changes the source order when the
            // draft carries a real customer name.
            nameSourceOrder(pending, exchangeOrder.linkedCustomerId)
        }
    }

    /**
     * Undo a started exchange in one transaction: if its return was recorded, undo
     * that return, refusing when the ledger holds anything but this return's ISSUE
     * entries; then delete the draft.
     */
    override suspend fun undoExchange(
        orderId: String,
        undoneBy: String,
    ): DataResult<Unit> = write("undoExchange", orderId) {
        queries.transaction {
            val pending = queries.getPendingExchange(orderId).executeAsOneOrNull()
                ?.withReturnState()
                ?: return@transaction
            // A missing draft returns from the transaction without error, so undoing an exchange
            // that is already gone still reports Success.
            if (pending.returnRecorded) {
                val returnId = pending.returnDraft.id
                // all() is true on an empty ledger. For example, a single ISSUE entry for this
                // return passes, but an entry of any other kind, or an ISSUE tied to another
                // return, makes onlyHeld false.
                val entries = queries.getCreditLedgerForExchangeOrder(orderId).executeAsList()
                // Undoable only while every entry is this return's own issue.
                val onlyHeld = entries.all { entry ->
                    entry.kind == "ISSUE" && entry.returnId == returnId
                }
                if (!onlyHeld) {
                    // Throwing inside the transaction rolls it back and keeps the draft; write
                    // turns this message into the Error the caller sees.
                    throw IllegalStateException(
                        "Some of this credit was already used, so the exchange can't be undone",
                    )
                }
                // The undo is stamped with the current time, and a blank undoneBy keeps the
                // original returner.
                ReturnRecordWriter(queries).undo(
                    pending.returnDraft.copy(
                        returnedBy = undoneBy.ifBlank { pending.returnDraft.returnedBy },
                        returnedAt = OraClock.now(),
                    ),
                    pending.customerName,
                )
            }
            // Reached when no return was recorded or when its undo went through.
            queries.deletePendingExchange(orderId)
        }
    }

    /** Copy a real customer name (and linked customer) from the draft onto its source
     * order when they differ. */
    private fun nameSourceOrder(pending: PendingExchangeDomain, linkedCustomerId: String?) {
        // When realCustomerName yields null, the source order is left as it is.
        val real = pending.customerName.realCustomerName() ?: return
        val source = queries.getOrderById(pending.sourceOrderId).executeAsOneOrNull() ?: return
        val nameChanged = source.customerName != real
        val customerLinked = linkedCustomerId != null &&
            source.linkedCustomerId != linkedCustomerId
        // Updates only when the name differs, or when a non-null linkedCustomerId differs from the
        // source's. For example, a source "A" with link "c1" and a draft name "A" with a null link
        // means no update.
        if (!nameChanged && !customerLinked) return
        queries.updateOrderCustomerName(
            customerName = real,
            linkedCustomerId = linkedCustomerId,
            updatedAt = OraClock.now().toString(),
            orderId = pending.sourceOrderId,
        )
    }

    override suspend fun setLeftoverChoice(
        orderId: String,
        choice: LeftoverMode,
        refundMethod: PaymentMethod,
        customerPhone: String,
        customerName: String,
    ): DataResult<Unit> = write("setLeftoverChoice", orderId) {
        // Blank phone or name values are stored as null. This is a single update, so no
        // transaction wraps it.
        queries.updatePendingExchangeLeftover(
            leftoverChoice = choice.name,
            refundMethod = refundMethod.name,
            customerPhone = customerPhone?.takeIf { it.isNotBlank() },
            customerName = customerName?.takeIf { it.isNotBlank() },
            orderId = orderId,
        )
    }

    /**
     * Cancel an exchange in one transaction: if its return was recorded, keep the
     * returned value as store credit entries; then delete the draft.
     */
    override suspend fun cancelExchange(
        orderId: String,
        customerName: String?,
        customerPhone: String?,
        cancelledBy: String,
    ): DataResult<Unit> = write("cancelExchange", orderId) {
        queries.transaction {
            val pending = queries.getPendingExchange(orderId).executeAsOneOrNull()
                ?.withReturnState()
                ?: return@transaction
            // Without a recorded return there is nothing to keep, so only the draft is deleted.
            if (pending.returnRecorded) {
                // The order's linkedCustomerId becomes the credit's customerId; it is null when
                // the order row or its link is missing.
                val shopId = queries.getOrderById(orderId).executeAsOneOrNull()?.linkedCustomerId
                // Every ledger entry from keepAsStoreCredit is stored as unsynced.
                StartedExchangeCredit.keepAsStoreCredit(
                    pending = pending,
                    customerName = customerName,
                    customerPhone = customerPhone,
                    keptBy = cancelledBy,
                    customerId = shopId,
                    keptAt = OraClock.now(),
                ).forEach { queries.insertCreditLedgerEntry(it.toLocal(isSynced = false)) }
            }
            queries.deletePendingExchange(orderId)
        }
    }

    /** Run a write under the shared lock, mapping any failure into the results model. */
    private suspend fun write(
        operation: String,
        id: String,
        block: () -> Unit,
    ): DataResult<Unit> = withContext(Dispatchers.Default) {
        try {
            // The lock label pairs the operation name with the order id. block runs synchronously
            // under the lock, so its transaction has committed before Success is returned.
            LocalDbWriteGate.withLock("ExchangeLocalRepositoryImpl.$operation", id) { block() }
            DataResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The Error keeps the exception as well as its message, and falls back to fixed text
            // when the message is null.
            DataResult.Error(e.message ?: "Could not save the exchange", e)
        }
    }
}
