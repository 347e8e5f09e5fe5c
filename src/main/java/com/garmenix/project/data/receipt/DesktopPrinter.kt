/*
 * Prints plain text through the Java print system, or, when the print dialog is cancelled, offers
 * a save dialog and exports the text to PDF through PdfExporter. The Printable splits the text on
 * newlines and draws it page by page in a monospaced font, starting 100 points down and stepping
 * 15 points per line.
 */
package com.garmenix.project.data.receipt

import java.awt.Font
import java.awt.Graphics
import java.awt.print.PageFormat
import java.awt.print.Printable
import java.awt.print.PrinterException
import java.awt.print.PrinterJob
import javax.swing.JFileChooser

/**
 * Desktop printer using the Java print dialog with PDF fallback
 */
object DesktopPrinter {

    fun print(text: String, saveDialogTitle: String = "Save as PDF") {
        val job = PrinterJob.getPrinterJob()

        job.setPrintable(object : Printable {
            override fun print(g: Graphics, pf: PageFormat, pageIndex: Int): Int {
                val lines = text.split("\n")
                // For example, an imageable Y of 72 plus a height of 648 gives (720 - 100) / 15 =
                // 41 lines per page, and maxOf keeps at least one line.
                val linesPerPage = maxOf(1, ((pf.imageableY + pf.imageableHeight - 100) / 15).toInt())
                // The print system calls this with a rising pageIndex until NO_SUCH_PAGE, so 90
                // lines at 41 per page give pages 0 to 2 and stop at page 3.
                if (pageIndex * linesPerPage >= lines.size) return Printable.NO_SUCH_PAGE

                g.font = Font("Monospaced", Font.PLAIN, 10)
                val startX = 80
                var startY = 100

                lines.drop(pageIndex * linesPerPage).take(linesPerPage).forEach { line ->
                    g.drawString(line, startX, startY)
                    startY += 15
                }

                return Printable.PAGE_EXISTS
            }
        })

        try {
            if (job.printDialog()) {
                job.print()
            } else {
                // Fallback: Open Save As Dialog
                val fileChooser = JFileChooser().apply {
                    dialogTitle = saveDialogTitle
                }

                val userSelection = fileChooser.showSaveDialog(null)

                if (userSelection == JFileChooser.APPROVE_OPTION) {
                    val fileToSave = fileChooser.selectedFile
                    PdfExporter.export(text, fileToSave.absolutePath)
                }
            }
        } catch (e: PrinterException) {
            // Only PrinterException is wrapped, so errors from the PDF path reach the caller
            // unchanged.
            throw RuntimeException("Failed to print: ${e.message}", e)
        }
    }
}
