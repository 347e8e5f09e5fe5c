package com.garmenix.project.data.receipt

import com.fazecast.jSerialComm.SerialPort

/**
 * Enumerates system serial ports that may host a thermal printer, for the printer picker.
 */
object BluetoothSerialPorts {
    // macOS ports that are hidden from the list.
    private val ignoredMacPorts = listOf("Bluetooth-Incoming-Port", "debug-console", "wlan-debug")

    fun list(): List<DetectedPrinter> {
        // Matches names such as "Mac OS X". Other systems list every port unfiltered.
        val isMac = System.getProperty("os.name").lowercase().contains("mac")

        return SerialPort.getCommPorts()
            .filter { port ->
                // On macOS only cu.* ports are listed, minus the ignored system ports.
                isMac.not() || (port.systemPortName.startsWith("cu.") && ignoredMacPorts.none { port.systemPortName.contains(it) })
            }
            .map { port ->
                DetectedPrinter(
                    name = port.portDescription.takeIf { it.isNotBlank() } ?: port.systemPortName,
                    address = port.systemPortName,
                    detail = "Serial port ${port.systemPortName}",
                )
            }
    }

    fun exists(systemPortName: String): Boolean {
        // Rescans ports on every call. The match is exact and case-sensitive against the system
        // port name.
        return SerialPort.getCommPorts().any { it.systemPortName == systemPortName }
    }
}
