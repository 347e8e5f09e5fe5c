package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.PrinterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the printers actually on this computer, so the cashier can pick
 * one instead of typing its address. Network printers are found by
 * [scanForNetworkPrinters].
 */
suspend fun detectPrinters(type: PrinterType): List<DetectedPrinter> =
    when (type) {
        // Listing installed printers blocks, so it runs on the IO dispatcher.
        PrinterType.USB -> withContext(Dispatchers.IO) { InstalledPrinterDesktop.list() }

        // Serial ports come first in the combined list, then installed printers.
        PrinterType.BLUETOOTH -> withContext(Dispatchers.IO) {
            // Printers you paired show up as serial ports; list them
            // alongside anything the OS already calls a printer.
            BluetoothSerialPorts.list() + InstalledPrinterDesktop.list()
        }

        // Unlike the other branches, this one does not switch to the IO dispatcher here.
        PrinterType.NETWORK -> scanForNetworkPrinters()

        // Nothing to search for with these.
        PrinterType.PDF, PrinterType.SYSTEM, PrinterType.NONE -> emptyList()
    }

/**
 * Says why nothing was found, in words a cashier can act on. Shown when a
 * search comes back empty.
 */
fun printerDetectionHint(type: PrinterType): String =
    when (type) {
        PrinterType.USB ->
            "No printers installed. Plug in the printer, install the driver from its maker, " +
                    "then search again."
        PrinterType.BLUETOOTH ->
            "No Bluetooth printers found. Pair the printer in your computer's Bluetooth " +
                    "settings, then search again."

        PrinterType.NETWORK ->
            "No printers found on this network. Check the printer is on the same Wi-Fi or " +
                    "cable, or enter its IP address."

        // These types never search, so there is nothing to hint; callers get an empty string.
        PrinterType.PDF, PrinterType.SYSTEM, PrinterType.NONE -> ""
    }
