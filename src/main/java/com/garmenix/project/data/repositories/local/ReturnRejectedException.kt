package com.garmenix.project.data.repositories.local

/** Raised when a return no longer fits current data. */
class ReturnRejectedException(message: String) : Exception(message)
