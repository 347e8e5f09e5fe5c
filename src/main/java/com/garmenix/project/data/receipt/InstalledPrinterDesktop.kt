/*
 * Looks up the operating system's print services through javax.print, lists them as
 * DetectedPrinter entries and sends raw bytes to one chosen by name. Services are looked up again
 * on every call, so a printer removed after listing makes sendRaw throw a message the user can act
 * on.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.utils.UserFacingException

import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet

/**
 * Enumerates OS-installed printers via the javax.print API.
 */
internal object InstalledPrinterDesktop {

    /**
     * Duplicate names collapse into one sorted entry, and each name fills the first two fields.
     */
    fun list(): List<DetectedPrinter> =
        PrintServiceLookup.lookupPrintServices(null, null)
            .map { it.name }
            .distinct()
            .sorted()
            .map { DetectedPrinter(it, it, "Installed on this computer") }

    fun find(name: String): PrintService? =
        PrintServiceLookup.lookupPrintServices(null, null)
            .firstOrNull { it.name == name }

    fun sendRaw(name: String, bytes: ByteArray) {
        val service = find(name)
            ?: throw UserFacingException(
                "\"$name\" isn't installed on this computer. Choose the printer again in Store settings"
            )
        // Raw ESC/POS bytes, handed to the print service as-is with the AUTOSENSE flavor.
        service.createPrintJob().print(
            SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null),
            HashPrintRequestAttributeSet()
        )
    }

}
