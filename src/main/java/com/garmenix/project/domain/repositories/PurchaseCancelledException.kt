package com.garmenix.project.domain.repositories

/** Thrown when the user cancels a purchase. */
class PurchaseCancelledException : Exception("Purchase cancelled")
