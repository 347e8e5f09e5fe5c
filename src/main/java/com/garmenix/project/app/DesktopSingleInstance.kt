package com.garmenix.project.app

import java.awt.EventQueue
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Ensures only one Ora desktop process runs at a time, and raises the existing window
 * when the user launches a second copy.
 *
 * Mechanism:
 *  - The 1st instance takes an exclusive lock on `ora.instance.lock` (released by the OS
 *    when the process dies) and listens on a loopback TCP port advertised via
 *    `ora.instance.port`.
 *  - A later instance finds the lock held and sends `ORA_ACTIVATE` (and the link it was started
 *    with, if any); the 1st instance replies `ORA_ACTIVATED` only after its [onActivate] (and
 *    [onLink]) callback runs on the UI thread.
 *
 * The lock file is the source of truth, not the port file: if the port file is missing
 * or stale we still detect the running instance from the lock.
 */
class DesktopSingleInstance(
    private val dataDir: File,
    private val runOnUi: (() -> Unit) -> Unit = { EventQueue.invokeLater(it) },
    private val uiAckTimeoutMs: Long = 3_000,
    private val portWaitMs: Long = 3_000,
) {
    /** Fired on the UI thread when another launch asks us to come forward. */
    @Volatile var onActivate: (() -> Unit)? = null

    /** Fired on the UI thread, after [onActivate], with the link that the other launch was given. */
    @Volatile var onLink: ((String) -> Unit)? = null

    private var channel: FileChannel? = null
    private var lock: FileLock? = null
    private var server: ServerSocket? = null

    private val lockFile: File get() = File(dataDir, "ora.instance.lock")
    private val portFile: File get() = File(dataDir, "ora.instance.port")

    /**
     * Tries to become the single running instance.
     * - Returns `true`: we hold the lock and must continue booting.
     * - Returns `false`: another instance owns it; the caller should exit.
     * - Returns `true` when opening or locking the lock file fails with an I/O error:
     *   fail open rather than refusing to launch because the guard itself broke.
     */
    @Throws(IOException::class)
    fun acquire(): Boolean {
        val ch = try {
            // Creates the data directory so the lock file can be made on a first launch.
            dataDir.mkdirs()
            FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        } catch (_: IOException) {
            return true
        }
        val l = try {
            // Non-blocking: returns null at once when another process holds the lock.
            ch.tryLock()
        } catch (_: OverlappingFileLockException) {
            // Another channel in this JVM already holds the lock; treat it as held.
            null
        } catch (_: IOException) {
            ch.close()
            return true
        }
        if (l == null) {
            // Another process holds the lock — we are a duplicate launch.
            ch.close()
            return false
        }
        // The channel stays open because closing it would drop the lock.
        channel = ch
        lock = l
        startListening()
        return true
    }

    /**
     * Asks the already-running instance to bring its window to the front (and open [link]), retrying until
     * [portWaitMs] has passed. Succeeds only if the instance acknowledged activation.
     */
    fun activateRunning(link: String? = null): ActivationResult {
        val deadline = System.currentTimeMillis() + portWaitMs
        while (true) {
            // A missing, empty or non-numeric port file yields null and is retried until the
            // deadline.
            val port = if (portFile.exists()) portFile.readText().trim().toIntOrNull() else null
            if (port != null && requestActivation(port, link)) return ActivationResult.ACTIVATED
            // Checked after an attempt, so at least one attempt is made even when portWaitMs is 0.
            if (System.currentTimeMillis() >= deadline) return ActivationResult.NOT_RESPONDING
            Thread.sleep(200)
        }
    }

    /** Releases the single-instance lock and stops the activation listener. */
    fun release() {
        // The server closes first so the listener loop exits. Each step is isolated so one failure
        // can't skip the others.
        runCatching { server?.close() }
        runCatching { lock?.release() }
        runCatching { channel?.close() }
        server = null
        lock = null
        channel = null
    }

    private fun startListening() {
        // Port 0 lets the OS pick a free port, bound to loopback only. If binding fails, the lock
        // is still held but later launches get NOT_RESPONDING.
        val ss = runCatching { ServerSocket(0, 8, InetAddress.getLoopbackAddress()) }
            .getOrNull() ?: return
        server = ss
        // A failed write is ignored, and later launches still find the lock.
        runCatching { portFile.writeText(ss.localPort.toString()) }
        thread(isDaemon = true, name = "ora-single-instance") {
            while (!ss.isClosed) {
                // accept() throws once the socket is closed, and continue re-checks isClosed to
                // end the loop.
                val client = runCatching { ss.accept() }.getOrNull() ?: continue
                client.use { handle(it) }
            }
        }
    }

    private fun handle(client: Socket) {
        runCatching {
            // Without this, a client that never sends a line would stall the single listener
            // thread.
            client.soTimeout = 2_000
            val reader = BufferedReader(InputStreamReader(client.getInputStream(), Charsets.UTF_8))
            // Any other first line closes the connection with no reply; a link follows the request.
            val request = reader.readLine().orEmpty()
            if (request.substringBefore(' ') != ACTIVATE_REQUEST) return@runCatching
            val link = request.substringAfter(' ', "").ifEmpty { null }
            // Run the activation on the UI thread and acknowledge only once it has finished.
            val latch = CountDownLatch(1)
            runOnUi {
                // Catching here guarantees the latch is released even when onActivate throws or is
                // null.
                runCatching { onActivate?.invoke() }
                if (link != null) runCatching { onLink?.invoke(link) }
                latch.countDown()
            }
            // If the UI doesn't finish within uiAckTimeoutMs, no ack is sent and the requester
            // reads null.
            if (latch.await(uiAckTimeoutMs, TimeUnit.MILLISECONDS)) {
                val out = client.getOutputStream()
                out.write((ACTIVATE_ACK + "\n").toByteArray(Charsets.UTF_8))
                out.flush()
            }
        }
    }

    /** True only when the running instance acknowledges activation. */
    private fun requestActivation(port: Int, link: String?): Boolean = runCatching {
        java.net.Socket().use { socket ->
            socket.connect(
                java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                1_000,
            )
            // Defaults give 4,000 ms, longer than the 3,000 ms UI wait, so a late ack still
            // arrives.
            socket.soTimeout = (uiAckTimeoutMs + 1_000).toInt()
            val out = socket.getOutputStream()
            out.write((listOfNotNull(ACTIVATE_REQUEST, link).joinToString(" ") + "\n").toByteArray(Charsets.UTF_8))
            out.flush()
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            reader.readLine() == ACTIVATE_ACK
        }
    }.getOrDefault(false)

    private companion object {
        const val ACTIVATE_REQUEST = "ORA_ACTIVATE"
        const val ACTIVATE_ACK = "ORA_ACTIVATED"
    }
}
