package com.garmenix.project.data

import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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

    private fun checkInternetConnection(): Boolean {
        return try {
            // use closes the socket whether the connect succeeds or throws.
            Socket().use { socket ->
                // 3 second connect timeout
                val socketAddress = InetSocketAddress("8.8.8.8", 53)
                socket.connect(socketAddress, 3000)
                true
            }
        } catch (e: Exception) {
            false
        }
    }
}
