package com.garmenix.project.app

/**
 * Whether this build can scan barcodes with a camera. The desktop has no camera capture (see
 * rememberCameraCapture), so scanning is done with a USB or Bluetooth scanner that types the code.
 */
val supportsBarcodeScanning: Boolean = false
