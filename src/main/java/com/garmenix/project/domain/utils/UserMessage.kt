@file:JvmName("UserFacingExceptionKt")

package com.garmenix.project.domain.utils

/**
 * The message of the first [UserFacingException] in this throwable's cause
 * chain, or [fallback] when there is none or it has no message.
 */
fun Throwable.userMessage(fallback: String): String {
    // Checks this throwable first, then each cause in turn. The nearest UserFacingException wins.
    val facing = generateSequence(this) { it.cause }
        .firstNotNullOfOrNull { it as? UserFacingException }
    return facing?.message ?: fallback
}

@JvmName("userMessageOf")
fun userMessage(throwable: Throwable, fallback: String): String = throwable.userMessage(fallback)
