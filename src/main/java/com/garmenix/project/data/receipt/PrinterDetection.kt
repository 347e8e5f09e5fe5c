package com.garmenix.project.data.receipt

// Troubleshooting hint shown to the user when a printer fails.
const val PRINTER_FAILED_HINT = "Check the printer is on, connected and has paper."
