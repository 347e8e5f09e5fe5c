// Stand-in for a LAN receipt printer (ESC/POS over raw TCP, the "port 9100" protocol). It is not a
// printer: it listens on 127.0.0.1, accepts connections one after another and keeps every byte it
// receives, so the program's network print path can run on this machine.
// Start: `java -cp <classpath> stubs.printer.StandInPrinterKt` with PRINTER_PORT (default 9100)
// set as a system property or in the environment; each finished job is also written to
// PRINTER_OUT_DIR when that is set.
package stubs.printer

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import kotlin.concurrent.thread

class StandInPrinter(port: Int = 0, private val outDir: File? = null) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val jobs = mutableListOf<ByteArray>()
    private val lock = Object()

    /** The port actually bound (useful when 0 asked for a free one). */
    val port: Int get() = server.localPort

    private val acceptor = thread(isDaemon = true, name = "stand-in-printer") {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (_: SocketException) { break }
            socket.use {
                val bytes = it.getInputStream().readBytes()
                synchronized(lock) {
                    jobs += bytes
                    lock.notifyAll()
                }
                outDir?.let { dir ->
                    dir.mkdirs()
                    File(dir, "job-${System.currentTimeMillis()}.bin").writeBytes(bytes)
                }
            }
        }
    }

    /** Every job received so far, each the bytes of one connection. */
    fun jobs(): List<ByteArray> = synchronized(lock) { jobs.toList() }

    /** Waits up to [timeoutMs] for at least [count] jobs, then returns what has arrived. */
    fun awaitJobs(count: Int = 1, timeoutMs: Long = 5_000): List<ByteArray> {
        val deadline = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (jobs.size < count) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                lock.wait(left)
            }
            return jobs.toList()
        }
    }

    override fun close() = server.close()
}

fun main() {
    val port = (System.getProperty("PRINTER_PORT") ?: System.getenv("PRINTER_PORT") ?: "9100").toInt()
    val outDir = (System.getProperty("PRINTER_OUT_DIR") ?: System.getenv("PRINTER_OUT_DIR"))?.let(::File)
    val printer = StandInPrinter(port, outDir)
    println("Stand-in printer listening on 127.0.0.1:${printer.port}")
    Runtime.getRuntime().addShutdownHook(Thread { printer.close() })
    Thread.currentThread().join()
}
