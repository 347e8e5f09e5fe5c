package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.utils.UserFacingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

/**
 * How long a probe waits before calling the printer unreachable.
 */
private const val PROBE_TIMEOUT_MS = 3_000

/**
 * Try to reach [config]'s printer. A connect that completes is reach
 * enough: if anything answers the port, the printer is on.
 *
 * Network, USB and Bluetooth printers are probed; the other types have
 * nothing to check and always succeed.
 */
suspend fun probePrinter(config: PrinterConfig): Result<Unit> =
    withContext(Dispatchers.IO) {
        // Any exception thrown inside, including the missing-address messages, becomes a failed
        // Result instead of being thrown to the caller.
        runCatching {
            when (config.type) {
                PrinterType.NETWORK -> {
                    val host = config.address
                        ?: throw UserFacingException("Add the printer's IP address")
                    // Nothing is sent; `use` closes the socket whether or not the connect
                    // succeeds. With no port saved, 9100 is tried.
                    Socket().use { socket ->
                        socket.connect(
                            InetSocketAddress(host, config.port ?: 9100),
                            PROBE_TIMEOUT_MS,
                        )
                    }
                }

                // Unlike network and Bluetooth, a USB probe is attempted even when the address is
                // null.
                PrinterType.USB -> UsbPrinterDesktop.probe(config.address)

                PrinterType.BLUETOOTH -> {
                    val address = config.address
                        ?: throw UserFacingException("Choose your Bluetooth printer")
                    BluetoothPrinterDesktop.probe(address)
                }

                // These types always report success.
                PrinterType.NONE, PrinterType.PDF, PrinterType.SYSTEM -> Unit
            }
        }
    }
