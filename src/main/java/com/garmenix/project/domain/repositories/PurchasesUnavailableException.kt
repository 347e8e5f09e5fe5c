package com.garmenix.project.domain.repositories

/** Thrown when purchases aren't available on this device. */
class PurchasesUnavailableException : Exception("Purchases aren't available on this device")
