/*
 * Prints a receipt over a raw TCP socket. It connects with a 5000 ms timeout, then writes the logo
 * raster, the encoded text lines and a paper cut in that order, and flushes.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain

import java.net.InetSocketAddress
import java.net.Socket

internal object NetworkPrinterDesktop {

    suspend fun print(
        receipt: ReceiptDomain,
        address: String,
        port: Int,
        paperWidthMm: Int
    ) {
        var socket: Socket? = null
        try {
            // Establish the TCP connection
            socket = Socket().apply { connect(InetSocketAddress(address, port), 5000) }
            val output = socket.getOutputStream()

            // Logo first, then the receipt text
            output.write(EscPosLogo.commandsFor(receipt, paperWidthMm))
            output.write(ThermalEscPos.encode(ThermalReceiptLayout.lines(receipt, paperWidthMm)))

            // GS V 0: cut the paper
            output.write(byteArrayOf(0x1D, 0x56, 0x00))
            output.flush()
        } catch (e: Exception) {
            // Any connection or write failure is rethrown with the original exception as its
            // cause.
            throw RuntimeException("Failed to print to network printer: ${e.message}", e)
        } finally {
            // Errors while closing are ignored, so they cannot replace the print result.
            try { socket?.close() } catch (e: Exception) { }
        }
    }
}
