package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.repositories.sqldelight.PaymentLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Implementação local de repositório de pagamentos utilizando SQLDelight.
 */
class PaymentLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : PaymentLocalRepository {

    /**
     * Single database handle shared by every method, built once per repository instance from the
     * given driver factory.
     */
    val database = Database(driverFactory)

    internal val ioDispatcher = Dispatchers.Default

    override suspend fun insertPayment(
        payment: PaymentDomain,
        isSynced: Boolean
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            database.dbQuery.insertPayment(payment.toLocal(isSynced))
            DataResult.Success(true)
        } catch (e: Exception) {
            // When the exception has no message, calling toString on the null message gives the
            // text "null" rather than an empty error.
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertPaymentsBatch(
        payments: List<PaymentDomain>,
        isSynced: Boolean
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The whole batch is written inside LocalDbWriteGate.withLock under a caller label and
            // the "bulk" key, with the transaction nested inside the lock.
            LocalDbWriteGate.withLock("PaymentLocalRepositoryImpl.insertPaymentsBatch", "bulk") {
                // One transaction means a failure on any payment rolls back the rows already
                // written in this batch, and the error reaches the catch below; an empty list
                // writes nothing and still returns Success(true).
                database.dbQuery.transaction {
                    payments.forEach { payment ->
                        database.dbQuery.insertPayment(payment.toLocal(isSynced))
                    }
                }
            }
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updatePayment(payment: PaymentDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Delegates to insertPayment with isSynced set to true, so an update is stored as
                // a synced row; insertPayment catches its own errors, so this catch only sees
                // failures outside that call.
                insertPayment(payment, true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getPaymentById(paymentId: String): DataResult<PaymentDomain?> =
        withContext(Dispatchers.Default) {
            try {
                // executeAsOneOrNull gives null when no row has this id, which is returned as
                // Success(null) rather than an error; more than one matching row throws and
                // becomes an Error.
                val payment = database.dbQuery.getPaymentById(paymentId).executeAsOneOrNull()
                DataResult.Success(payment?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getPaymentsByOrderId(orderId: String): DataResult<List<PaymentDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // An order with no payments yields Success with an empty list.
                val payments = database.dbQuery.getPaymentsByOrderId(orderId).executeAsList()
                DataResult.Success(payments.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getPaymentsByBusinessId(businessId: String): DataResult<List<PaymentDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val payments = database.dbQuery.getPaymentsByBusinessId(businessId).executeAsList()
                DataResult.Success(payments.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getUnsyncedPayments(businessId: String): DataResult<List<PaymentDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // Which rows count as unsynced is decided by the getUnsyncedPayments query for
                // this business.
                val payments = database.dbQuery.getUnsyncedPayments(businessId).executeAsList()
                DataResult.Success(payments.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deletePayment(paymentId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // A delete that matches no row does not throw, so an unknown id still returns
                // Success(true).
                database.dbQuery.deletePayment(paymentId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getSyncedPaymentOrderIds(businessId: String): DataResult<Map<String, String>> =
        withContext(Dispatchers.Default) {
            try {
                val refs = database.dbQuery.getSyncedPaymentRefs(businessId).executeAsList()
                // associate keeps the last pair for a repeated paymentId, so rows (p1, o1) and
                // (p1, o2) give the map {p1=o2}.
                DataResult.Success(refs.associate { it.paymentId to it.orderId })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deleteSyncedPayments(paymentIds: Collection<String>): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Each id gets its own delete statement inside one transaction under the bulk
                // gate, so either all listed ids are removed or none are; an empty collection
                // still returns Success(true).
                LocalDbWriteGate.withLock("PaymentLocalRepositoryImpl.deleteSyncedPayments", "bulk") {
                    database.dbQuery.transaction {
                        paymentIds.forEach { database.dbQuery.deleteSyncedPayment(it) }
                    }
                }
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun updatePaymentStatus(
        paymentId: String,
        status: String,
        updatedAt: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Named arguments keep status, updatedAt and id matched to the query parameters;
            // updatedAt is passed through as the caller's string without parsing.
            database.dbQuery.updatePaymentStatus(
                status = status,
                updatedAt = updatedAt,
                id = paymentId
            )
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markPaymentSynced(paymentId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markPaymentSynced(paymentId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun insertPaymentUnsynced(payment: PaymentDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Same write as insertPayment(payment, false), done without the batch transaction
                // or write gate.
                database.dbQuery.insertPayment(payment.toLocal(isSynced = false))
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markPaymentSyncFailed(
        paymentId: String,
        error: String
    ): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // Arguments follow the query's order, error text first and id second; swapping
                // them would store the id as the error.
                database.dbQuery.markPaymentSyncFailed(error, paymentId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markPaymentSyncAbandoned(
        paymentId: String,
        error: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // Same argument order as markPaymentSyncFailed, error text before the id.
            database.dbQuery.markPaymentSyncAbandoned(error, paymentId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    /**
     * Emits the current row or null, then again each time the queried data changes; mapping runs
     * on Dispatchers.Default, and nothing is caught here, so query failures reach the collector.
     */
    override fun observePayment(paymentId: String): Flow<PaymentDomain?> =
        database.dbQuery
            .getPaymentById(paymentId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }

    /**
     * Emits the current list for the order, then a freshly mapped list after each change to the
     * queried data.
     */
    override fun observePaymentsByOrderId(orderId: String): Flow<List<PaymentDomain>> =
        database.dbQuery
            .getPaymentsByOrderId(orderId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { payments -> payments.map { it.toDomain() } }

    /**
     * Works like observePaymentsByOrderId but filters by business, emitting an empty list when the
     * business has no payments.
     */
    override fun observePaymentsByBusinessId(businessId: String): Flow<List<PaymentDomain>> =
        database.dbQuery
            .getPaymentsByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { payments -> payments.map { it.toDomain() } }
}
