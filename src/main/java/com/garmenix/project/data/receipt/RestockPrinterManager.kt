package com.garmenix.project.data.receipt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Desktop has no thermal print path for restock; the text goes through the desktop print dialog. */
object RestockPrinterManager {
    /**
     * The IO dispatcher keeps the print call off the caller's thread.
     */
    suspend fun printText(title: String, text: String) =
        withContext(Dispatchers.IO) {
            DesktopPrinter.print(text, "Save $title as PDF")
        }
}
