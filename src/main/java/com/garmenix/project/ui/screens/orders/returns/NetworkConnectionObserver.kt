/*
 * Collects the monitor's connectivity flow into the screen state's isOnline flag; observe suspends
 * for as long as that collection runs.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.data.NetworkMonitor

private class NetworkConnectionObserver(
    private val networkMonitor: NetworkMonitor,
    private val model: OrderReturnScreenModel
) {
    suspend fun observe() {
        networkMonitor.isConnected.collect { isOnline ->
            model.updateState { it.copy(isOnline = isOnline) }
        }
    }
}
