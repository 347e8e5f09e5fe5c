package com.garmenix.project.data

import java.net.ServerSocket
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.setMain

/** Points NetworkMonitor's connectivity probe at a closed port on this machine (no fixed port), so the device reads offline. */
fun pointNetworkProbeAtClosedPort() {
    val closedPort = ServerSocket(0).use { it.localPort }
    System.setProperty("ora.network.probe.host", "127.0.0.1")
    System.setProperty("ora.network.probe.port", closedPort.toString())
}

/** Runs Dispatchers.Main on [main] (undone by Dispatchers.resetMain()) on a device that reads offline. */
@OptIn(ExperimentalCoroutinesApi::class)
fun setMainAndGoOffline(main: CoroutineDispatcher = UnconfinedTestDispatcher()) {
    Dispatchers.setMain(main)
    pointNetworkProbeAtClosedPort()
}
