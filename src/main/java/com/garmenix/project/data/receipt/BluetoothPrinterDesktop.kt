package com.garmenix.project.data.receipt

import com.fazecast.jSerialComm.SerialPort
import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.utils.UserFacingException

/**
 * Thermal receipt printing on desktop. An address that matches an installed print service
 * (see [InstalledPrinterDesktop]) gets the raw bytes through that service; any other address
 * is opened directly as a serial port.
 */
object BluetoothPrinterDesktop {
    // Paper cut: GS V 1
    private val cutPaper = byteArrayOf(0x1D, 0x56, 0x01)

    suspend fun send(receipt: ReceiptDomain, address: String, paperWidthMm: Int) {
        val logo = EscPosLogo.commandsFor(receipt, paperWidthMm)
        // Order matters: logo commands, then the text lines, then the cut, so the paper is cut
        // after everything has printed.
        val bytes = logo + ThermalEscPos.encode(ThermalReceiptLayout.lines(receipt, paperWidthMm)) + cutPaper

        try {
            // An installed print service takes precedence over a serial port with the same name.
            if (InstalledPrinterDesktop.find(address) != null) {
                InstalledPrinterDesktop.sendRaw(address, bytes)
            } else {
                sendViaSerialPort(systemPortName = address, bytes = bytes)
            }
        } catch (e: Exception) {
            // Every failure is rewrapped here, including the UserFacingException thrown when the
            // port won't open.
            throw RuntimeException("Failed to print via Bluetooth: ${e.message}", e)
        }
    }

    /** Throws when the address matches neither an installed printer nor a serial port. */
    fun probe(address: String) {
        if (InstalledPrinterDesktop.find(address) == null && !BluetoothSerialPorts.exists(address)) {
            throw UserFacingException("Printer not found. Make sure it's on and paired, then search again")
        }
    }

    private fun sendViaSerialPort(systemPortName: String, bytes: ByteArray) {
        val port = SerialPort.getCommPort(systemPortName)
        // 9600 baud, 8 data bits, 1 stop bit, no parity.
        port.setComPortParameters(9600, 8, 1, SerialPort.NO_PARITY)
        // Blocking writes with a 10 s write timeout
        port.setComPortTimeouts(256, 0, 10000)

        if (!port.openPort()) {
            throw UserFacingException("Couldn't connect to the printer. Make sure it's on and paired")
        }
        try {
            port.outputStream.write(bytes)
            port.outputStream.flush()
        } finally {
            port.closePort()
        }
    }
}
