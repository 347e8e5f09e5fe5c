/*
 * A SQLDelight JDBC driver that shares up to maxConnections SQLite connections among threads. Each
 * thread leases one connection through a ThreadLocal with a depth count, so nested getConnection
 * calls reuse it and only the outermost closeConnection returns it. A connection carrying the
 * thread's open transaction stays leased until endTransaction or rollbackTransaction releases it.
 * When the pool is full, borrow blocks on a condition, and query listeners are tracked per key
 * under their own monitor.
 */
package com.garmenix.project.sources.local.sqldelight.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.driver.jdbc.ConnectionManager
import app.cash.sqldelight.driver.jdbc.JdbcDriver
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Each wait in borrow lasts at most this long; a thread that wakes but loses the race starts a
 * fresh wait.
 */
private const val CONNECTION_WAIT_SECONDS = 30L

class PooledSqliteDriver(
    url: String,
    properties: Properties,
    private val maxConnections: Int = DEFAULT_MAX_SQLITE_CONNECTIONS,
    private val connect: () -> Connection = {
        DriverManager.getConnection(url, properties)
    },
) : JdbcDriver() {
    private val lock = ReentrantLock()
    private val connectionReturned = lock.newCondition()
    private val idle = ArrayDeque<Connection>()
    // Every open connection the pool owns, idle or leased; maxConnections limits its size.
    private val all = mutableSetOf<Connection>()
    private var isClosed = false
    private val leases = ThreadLocal<Lease>()
    private val transactions = ThreadLocal<ConnectionManager.Transaction>()
    private val listeners = mutableMapOf<String, MutableSet<Query.Listener>>()

    val openConnectionCount: Int
        get() = lock.withLock { all.size }

    override var transaction: ConnectionManager.Transaction?
        get() = transactions.get()
        set(value) {
            transactions.set(value)
        }

    // Example: the first call borrows a connection and sets depth 1; a nested call on the same
    // thread returns that connection and raises depth to 2.
    override fun getConnection(): Connection {
        val lease = leases.get()
        if (lease != null) {
            lease.depth += 1
            return lease.connection
        }

        val connection = borrow()
        leases.set(Lease(connection = connection, depth = 1))
        return connection
    }

    // Connections not leased by this thread are ignored. Example: depth 2 drops to 1 and the lease
    // stays; depth 1 drops to 0 and the connection is given back, subject to the check below.
    override fun closeConnection(connection: Connection) {
        val lease = leases.get() ?: return
        if (lease.connection !== connection) return
        lease.depth -= 1
        // A connection bound to an open transaction is released when the transaction ends.
        if (lease.depth <= 0 && transaction?.connection !== connection) {
            leases.remove()
            giveBack(connection)
        }
    }

    // IMMEDIATE takes SQLite's write lock at BEGIN, so two writers collide there rather than
    // partway through a transaction.
    override fun Connection.beginTransaction() {
        prepareStatement("BEGIN IMMEDIATE TRANSACTION").use { it.execute() }
    }

    // If the commit fails, a rollback is tried with its own error swallowed, and the original
    // error is rethrown; the connection is released either way.
    override fun Connection.endTransaction() {
        try {
            prepareStatement("END TRANSACTION").use { it.execute() }
        } catch (error: Exception) {
            runCatching {
                prepareStatement("ROLLBACK TRANSACTION").use { it.execute() }
            }
            throw error
        } finally {
            releaseAfterTransaction(this)
        }
    }

    override fun Connection.rollbackTransaction() {
        try {
            prepareStatement("ROLLBACK TRANSACTION").use { it.execute() }
        } finally {
            releaseAfterTransaction(this)
        }
    }

    override fun addListener(
        vararg queryKeys: String,
        listener: Query.Listener,
    ) {
        synchronized(listeners) {
            queryKeys.forEach { queryKey ->
                listeners.getOrPut(queryKey) { mutableSetOf() }.add(listener)
            }
        }
    }

    override fun removeListener(
        vararg queryKeys: String,
        listener: Query.Listener,
    ) {
        synchronized(listeners) {
            queryKeys.forEach { queryKey ->
                listeners[queryKey]?.remove(listener)
            }
        }
    }

    // Listeners are copied under the monitor and called outside it, so a callback can add or
    // remove listeners; the set calls a listener once even if it is registered under several keys.
    override fun notifyListeners(vararg queryKeys: String) {
        val snapshot =
            synchronized(listeners) {
                queryKeys.flatMap { queryKey -> listeners[queryKey].orEmpty() }.toSet()
            }
        snapshot.forEach { it.queryResultsChanged() }
    }

    // Leased connections are closed too, and every waiter is woken so it fails the closed check;
    // later giveBack calls just close and discard.
    override fun close() {
        lock.withLock {
            isClosed = true
            all.forEach { connection -> runCatching { connection.close() } }
            all.clear()
            idle.clear()
            connectionReturned.signalAll()
        }
    }

    private fun releaseAfterTransaction(connection: Connection) {
        val lease = leases.get()
        // Depth of at most 1 means only the transaction still holds the lease, since
        // closeConnection may already have lowered it to 0.
        if (lease != null && lease.connection === connection && lease.depth <= 1) {
            leases.remove()
            giveBack(connection)
        } else if (lease != null && lease.connection === connection) {
            lease.depth -= 1
        }
    }

    // Reuses an idle connection, opens a new one below the limit, or waits for one to be returned.
    private fun borrow(): Connection {
        lock.lock()
        try {
            while (true) {
                check(!isClosed) { "Database driver is closed" }
                // Idle connections found closed are dropped from all, which frees a slot, and the
                // loop retries.
                val connection = idle.removeFirstOrNull()
                if (connection != null && !connection.isClosed) return connection
                if (connection != null) {
                    all.remove(connection)
                    continue
                }

                if (all.size < maxConnections) {
                    return connect().also(all::add)
                }

                // await returns false on timeout, which throws IllegalStateException; a true
                // result rechecks isClosed and the idle queue.
                check(
                    connectionReturned.await(CONNECTION_WAIT_SECONDS, TimeUnit.SECONDS),
                ) { "Timed out waiting for a database connection" }
            }
        } finally {
            lock.unlock()
        }
    }

    private fun giveBack(connection: Connection) {
        lock.withLock {
            // Discarding a connection frees a slot and an idle connection can be reused, so either
            // way one waiter is signalled below.
            if (isClosed || connection.isClosed) {
                all.remove(connection)
                runCatching { connection.close() }
            } else {
                idle.addLast(connection)
            }
            connectionReturned.signal()
        }
    }

    // Connection held by the current thread, with its reentrant use count.
    private class Lease(
        val connection: Connection,
        var depth: Int,
    )
}
