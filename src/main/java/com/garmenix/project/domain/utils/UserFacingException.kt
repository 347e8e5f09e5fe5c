package com.garmenix.project.domain.utils

/**
 * A failure whose message is authored copy meant to be shown to the user
 * as-is.
 */
open class UserFacingException(message: String) : IllegalStateException(message)
