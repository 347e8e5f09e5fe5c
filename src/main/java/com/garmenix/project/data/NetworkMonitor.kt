package com.garmenix.project.data

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NetworkMonitor {
    /**
     * Runs once on the constructing thread before polling starts, and can block that thread for up
     * to the 3 s connect timeout.
     */
    private val _isConnected = MutableStateFlow(checkInternetConnection())
    val isConnected: StateFlow<Boolean> = _isConnected

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {
        scope.launch {
            var consecutiveFailures = 0
            while (isActive) {
                // The first poll comes 5 s after construction, so until then the value from the
                // constructor check stands.
                delay(5000) // Poll every 5 seconds
                val connected = checkInternetConnection()
                if (connected) {
                    consecutiveFailures = 0
                    _isConnected.value = true
                } else {
                    // Only report offline after two failed checks in a row
                    consecutiveFailures++
                    if (consecutiveFailures >= 2) {
                        // With a 5 s delay and a 3 s timeout, loss shows as offline 10–16 s later.
                        // One success restores online at once.
                        _isConnected.value = false
                    }
                }
            }
        }
    }

    /** Stops the polling; the last reading stays in [isConnected]. */
    fun close() = scope.cancel()

    private fun checkInternetConnection(): Boolean {
        return try {
            // use closes the socket whether the connect succeeds or throws.
            Socket().use { socket ->
                // 3 second connect timeout
                val socketAddress = InetSocketAddress(PROBE_HOST, PROBE_PORT)
                socket.connect(socketAddress, 3000)
                true
            }
        } catch (e: Exception) {
            false
        }
    }
}

/**
 * The address probed for connectivity: ora.network.probe.host / ora.network.probe.port (or
 * ORA_NETWORK_PROBE_HOST / ORA_NETWORK_PROBE_PORT), by default Google's public DNS on port 53.
 */
private val PROBE_HOST: String = System.getProperty("ora.network.probe.host")
    ?: System.getenv("ORA_NETWORK_PROBE_HOST") ?: "8.8.8.8"
private val PROBE_PORT: Int = (System.getProperty("ora.network.probe.port")
    ?: System.getenv("ORA_NETWORK_PROBE_PORT"))?.toIntOrNull() ?: 53
