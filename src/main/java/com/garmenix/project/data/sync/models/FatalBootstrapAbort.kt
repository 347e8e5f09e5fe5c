package com.garmenix.project.data.sync.models

/**
 * An Exception subclass that adds nothing beyond passing its message upward.
 */
class FatalBootstrapAbort(message: String) : Exception(message)
