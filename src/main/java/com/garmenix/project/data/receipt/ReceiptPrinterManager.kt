package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.UserFacingException
import java.awt.Desktop
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Routes a receipt to the printer the store has chosen.
 *
 * [print] is the UI entry point: the print runs on a background scope, and hardware printers
 * get a response watchdog.
 * [send] is the no-watchdog path that does the actual delivery.
 */
object ReceiptPrinterManager {

    // Long-lived scope for printing, so a print is not cancelled together with the calling
    // coroutine.
    private val printScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Hardware transports that get the response watchdog. */
    private val thermalTypes = setOf(
        PrinterType.NETWORK,
        PrinterType.USB,
        PrinterType.BLUETOOTH,
    )

    /**
     * Print from the UI layer with the watchdog. Failures from [send] propagate to the caller;
     * a hardware printer that doesn't finish within 15 seconds is cancelled and reported as a
     * [UserFacingException].
     */
    suspend fun print(receipt: ReceiptDomain, config: PrinterConfig) {
        // Not cancelled when the caller is cancelled; only the timeout below cancels it.
        val job = printScope.async { send(receipt, config) }
        // NONE, PDF and SYSTEM have no time limit and are awaited for as long as they take.
        if (config.type !in thermalTypes) {
            job.await()
            return
        }
        // Success yields Unit, never null, so null here only means the 15 000 ms limit passed; an
        // exception from send is rethrown by await instead.
        val result = withTimeoutOrNull(15_000) { job.await() }
        if (result == null) {
            // The job lives in printScope, not the caller's scope, so leaving the timeout alone
            // does not stop it; it must be cancelled explicitly.
            job.cancel()
            throw UserFacingException(
                "The printer didn't respond. Check it's switched on, connected and has paper.",
            )
        }
    }

    /** Render/deliver [receipt] according to [config]; runs inline, no watchdog. */
    internal suspend fun send(receipt: ReceiptDomain, config: PrinterConfig) {
        when (config.type) {
            PrinterType.NONE -> {}
            PrinterType.PDF -> {
                val path = ReceiptPdfRenderer.render(receipt)
                val outputPath = config.outputPath
                if (outputPath != null) {
                    // An existing file at outputPath is replaced. Without an outputPath the PDF is
                    // opened where the desktop supports it, and otherwise nothing further happens.
                    File(path).copyTo(File(outputPath), overwrite = true)
                } else if (Desktop.isDesktopSupported() &&
                    Desktop.getDesktop().isSupported(Desktop.Action.OPEN)
                ) {
                    Desktop.getDesktop().open(File(path))
                }
            }
            PrinterType.SYSTEM -> DesktopPrinter.print(
                text = ReceiptFormatter.format(receipt),
                saveDialogTitle = "Save Invoice as PDF",
            )
            PrinterType.NETWORK -> NetworkPrinterDesktop.print(
                receipt = receipt,
                address = config.address ?: throw UserFacingException("Add the printer's IP address"),
                port = config.port ?: 9100,
                paperWidthMm = config.paperWidthMm,
            )
            PrinterType.USB -> UsbPrinterDesktop.print(
                receipt = receipt,
                paperWidthMm = config.paperWidthMm,
                installedPrinterName = config.address,
            )
            PrinterType.BLUETOOTH -> BluetoothPrinterDesktop.send(
                receipt = receipt,
                address = config.address
                    ?: throw UserFacingException(
                        "Choose your Bluetooth printer in Store settings › Printer & scanner",
                    ),
                paperWidthMm = config.paperWidthMm,
            )
        }
    }
}
