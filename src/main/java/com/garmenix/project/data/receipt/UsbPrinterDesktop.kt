/*
 * Sends a receipt to a desktop printer as raw bytes, either through an installed system printer
 * named by the caller or by writing to the first writable USB or line-printer device node. probe
 * checks up front that the chosen route exists and throws a UserFacingException if not. print
 * builds the byte stream (logo commands, then encoded layout lines, then the cut bytes) and sends
 * it the same way, with a non-null printer name always taking precedence over device nodes.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.UserFacingException
import java.io.File

object UsbPrinterDesktop {

    internal fun probe(installedPrinterName: String?) {
        if (installedPrinterName != null) {
            if (InstalledPrinterDesktop.find(installedPrinterName) == null) {
                throw UserFacingException("\"$installedPrinterName\" isn't installed on this computer")
            }
            return
        }
        // No installed printer chosen: fall back to a writable raw USB device node.
        if (findUsbPrinter() == null) {
            throw UserFacingException(NO_PRINTER_CHOSEN)
        }
    }

    private const val NO_PRINTER_CHOSEN =
        "Choose your receipt printer in Store settings › Printer & scanner"

    suspend fun print(receipt: ReceiptDomain, paperWidthMm: Int, installedPrinterName: String?) {
        val logo = EscPosLogo.commandsFor(receipt, paperWidthMm)
        val raw =
            logo +
                ThermalEscPos.encode(ThermalReceiptLayout.lines(receipt, paperWidthMm)) +
                cutPaper
        try {
            if (installedPrinterName != null) {
                InstalledPrinterDesktop.sendRaw(installedPrinterName, raw)
            } else {
                // The device nodes are scanned again at print time, so a node that vanished since
                // probe still fails here.
                val printer = findUsbPrinter() ?: throw UserFacingException(NO_PRINTER_CHOSEN)
                printer.writeBytes(raw)
            }
        } catch (e: Exception) {
            // Any exception from either route, including the UserFacingException above, is
            // rethrown as a RuntimeException with the original as its cause.
            throw RuntimeException("Failed to print to USB printer: ${e.message}", e)
        }
    }

    private val cutPaper = byteArrayOf(0x1D, 0x56, 0x00)

    private fun findUsbPrinter(): File? {
        val os = System.getProperty("os.name").lowercase()
        // On Windows no device node is tried, so without an installed printer name both probe and
        // print fail.
        if (os.contains("windows")) return null

        val devicePaths = if (os.contains("mac")) {
            listOf("/dev/usb/lp0", "/dev/usb/lp1", "/dev/tty.usbserial", "/dev/tty.usbmodem")
        } else {
            listOf("/dev/usb/lp0", "/dev/usb/lp1", "/dev/usb/lp2", "/dev/lp0", "/dev/lp1", "/dev/lp2")
        }

        return devicePaths
            .map { File(it) }
            .firstOrNull { it.exists() && it.canWrite() }
    }
}
