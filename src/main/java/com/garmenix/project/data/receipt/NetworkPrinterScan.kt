package com.garmenix.project.data.receipt

import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** ora.printer.scan.port (or ORA_PRINTER_SCAN_PORT) overrides the port, by default 9100. */
internal val ESC_POS_PORT: Int = (System.getProperty("ora.printer.scan.port")
    ?: System.getenv("ORA_PRINTER_SCAN_PORT"))?.toIntOrNull() ?: 9100

/**
 * ora.printer.scan.subnet (or ORA_PRINTER_SCAN_SUBNET), a /24 prefix such as "127.0.0", replaces
 * the subnets of this machine's network interfaces.
 */
private val SCAN_SUBNET: String? = System.getProperty("ora.printer.scan.subnet")
    ?: System.getenv("ORA_PRINTER_SCAN_SUBNET")
private const val SCAN_TIMEOUT_MS = 400
// Probe this many hosts concurrently per batch instead of sequentially
// waiting on every timeout.
private const val SCAN_BATCH = 64

// Sweeps every local /24 subnet for hosts answering on the standard ESC/POS
// network port 9100 — just accepting the TCP connection is enough, we never
// send a single byte.
suspend fun scanForNetworkPrinters(): List<DetectedPrinter> = withContext(Dispatchers.IO) {
    val subnets = SCAN_SUBNET?.let { listOf(it.trim().trimEnd('.')) } ?: Collections.list(NetworkInterface.getNetworkInterfaces())
        .filter { it.isUp && !it.isLoopback && !it.isVirtual }
        .flatMap { Collections.list(it.inetAddresses) }
        .filterIsInstance<Inet4Address>()
        .filter { it.isSiteLocalAddress }
        .mapNotNull { it.hostAddress?.substringBeforeLast('.') }
        .distinct()

    val hosts = subnets.flatMap { prefix -> (1..254).map { "$prefix.$it" } }

    val found = mutableListOf<String>()
    // Batches run one after another, so each costs about one timeout at worst: 254 hosts make 4
    // batches, roughly 1.6 s.
    for (batch in hosts.chunked(SCAN_BATCH)) {
        coroutineScope {
            batch.map { host ->
                async { if (acceptsEscPos(host)) host else null }
            }.awaitAll().filterNotNull().let { found += it }
        }
    }

    found.map {
        DetectedPrinter(
            name = "Receipt printer at $it",
            address = it,
            detail = "Network · port $ESC_POS_PORT",
        )
    }
}

private fun acceptsEscPos(host: String): Boolean = runCatching {
    // Any failure, refused or timed out, counts as no printer.
    Socket().use { it.connect(InetSocketAddress(host, ESC_POS_PORT), SCAN_TIMEOUT_MS) }
}.isSuccess
